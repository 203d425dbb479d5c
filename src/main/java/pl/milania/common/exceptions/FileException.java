/*
 * Error that records which file path caused the failure, next to the numeric error code. Its print
 * output is the base report followed by the path on one labelled line.
 */
package pl.milania.common.exceptions;

import java.io.PrintWriter;

public class FileException extends OrlenMobileException {

	private static final long serialVersionUID = -5877199984994003496L;
	
	private String _wrongFilePath;
	
	public String getWrongFilePath() {
		return _wrongFilePath;
	}

	public FileException(String wrongFilePath, int errorCode) {
		super(errorCode);
		_wrongFilePath = wrongFilePath;
	}
	
	public FileException(String wrongFilePath, Throwable throwable, int errorCode) {
		super(errorCode,throwable);
		_wrongFilePath = wrongFilePath;
	}

	/**
	 * The path is printed after the base report; String.format prints a null path as null.
	 */
	@Override
	public void printOrlenMobileException(PrintWriter writer) {
		super.printOrlenMobileException(writer);
		writer.println(String.format("WRONG FILE PATH: %s", _wrongFilePath));
	}
}
