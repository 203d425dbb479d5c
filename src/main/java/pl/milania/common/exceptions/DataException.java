/*
 * Error carrying a sample of the input that could not be processed, next to the numeric error
 * code. Its print output is the base report followed by that sample.
 */
package pl.milania.common.exceptions;

import java.io.PrintWriter;

public class DataException extends OrlenMobileException {

	private static final long serialVersionUID = -2213365046592611914L;
	
	String mIncorrectData = "";
	
	public DataException(String dataSample, int errorCode) {
		super(errorCode);
		mIncorrectData = dataSample;
	}

	public DataException(String dataSample, Throwable throwable, int errorCode) {
		super(errorCode,throwable);
		mIncorrectData = dataSample;
	}

	public String getWrongDataSample() {
		return mIncorrectData;
	}
	
	/**
	 * Writes the base report first, then a label line and the sample on its own line; a null
	 * sample prints as null.
	 */
	@Override
	public void printOrlenMobileException(PrintWriter writer) {
		super.printOrlenMobileException(writer);
		writer.println("WRONG DATA SAMPLE:");
		writer.println(mIncorrectData);
	}
}
