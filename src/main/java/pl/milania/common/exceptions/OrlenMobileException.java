/*
 * Base checked exception for the application that carries a numeric error code.
 * printOrlenMobileException writes a text report of the exception and its causes followed by the
 * code, and subclasses add their own lines after calling it. The static printGenericException can
 * report any Throwable the same way.
 */
package pl.milania.common.exceptions;

import java.io.PrintWriter;

/**
 * Generic exception thrown by the application
 */
public class OrlenMobileException extends Exception {

	private static final long serialVersionUID = 8472517313311872944L;

	int mErrorCode;

	public OrlenMobileException(int erroCode) {
		mErrorCode = erroCode;
	}

	public OrlenMobileException(int erroCode, Throwable throwable) {
		super(throwable);

		mErrorCode = erroCode;
	}

	public OrlenMobileException(int erroCode, String message, Throwable e) {
		super(message, e);
		mErrorCode = -1;
	}

	public void printOrlenMobileException(PrintWriter writer) {
		OrlenMobileException.printGenericException(writer, this);
		// The code line comes after all stack trace and cause output.
		writer.println(String.format("ORLENMOBILE ERROR CODE: %d", mErrorCode));
	}

	/**
	 * Public entry point: a null throwable writes nothing, otherwise recursion starts at level 0.
	 */
	public static void printGenericException(PrintWriter writer, Throwable throwable) {
		if (throwable != null) {
			OrlenMobileException.printGenericException(writer, throwable, 0);
		}
	}

	// Prints the throwable and at most three levels of its causes
	private static void printGenericException(PrintWriter writer, Throwable throwable, int level) {
		writer.println(String.format("NAME: %s", throwable.getClass().getName()));
		writer.println(String.format("MESSAGE: %s", throwable.getMessage()));
		writer.println("STACK TRACE:");
		// printStackTrace already writes the "Caused by" chain, so the cause sections below repeat
		// those traces in more detail.
		throwable.printStackTrace(writer);

		Throwable cause = throwable.getCause();

		// A chain A, B, C, D, E prints A, then B, C and D in nested sections marked level 1 to 3;
		// E is left out because the level check stops at 3.
		if (cause != null && level < 3) {
			writer.println();
			writer.println(String.format("---------- CAUSE LEVEL %d ----------", level + 1));
			OrlenMobileException.printGenericException(writer, cause, level + 1);
			writer.println(String.format("---------- END LEVEL %d ----------", level + 1));
			writer.println();
		}
	}

	public int getCode() {
		return mErrorCode;
	}
}
