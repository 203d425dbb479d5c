package pl.milania.common.exceptions;

import java.io.PrintWriter;

/**
 * Error raised for bad setting data, carrying a sample of that data next to the numeric error
 * code. Its print output is the base report followed by the sample.
 */
public class SettingException extends OrlenMobileException {

	private static final long serialVersionUID = -2213365046592611914L;
	
	String mIncorrectData = "";
	
	public SettingException(String dataSample, int errorCode) {
		super(errorCode);
		mIncorrectData = dataSample;
	}

	public SettingException(String dataSample, Throwable throwable, int errorCode) {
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
