/*
 * Holds one structure input given either as bytes or as text and converts it to the other form
 * only when that form is first requested, using ByteArrayConverterUtil and caching the result in
 * the empty field so later calls reuse it. Both getters log both forms at FINE level after any
 * conversion.
 */
package beldetia.jchem.base.persist.impl;

import beldetia.jchem.base.persist.ByteArrayConverterUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InputData implements Serializable {

	private static Logger logger = Logger.getLogger(InputData.class.getName());

	/**
	 * Each constructor sets just one of these two fields; the other stays null until its getter
	 * converts into it.
	 */
	private byte[] inputAsByteArray;
	private String inputAsString;

	public InputData(byte[] structure) {
		inputAsByteArray = structure;
	}

	public InputData(String structure) {
		inputAsString = structure;
	}

	public byte[] getAsByteArray() {
		if (inputAsByteArray == null) {
			inputAsByteArray = ByteArrayConverterUtil.convertToByteArray(inputAsString);
		}
		logToFineLevelIfPossible("getAsByteArray");
		return inputAsByteArray;
	}

	private void logToFineLevelIfPossible(String methodNameToPrint) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Calling " + methodNameToPrint + "...");
			logger.fine("Input as byte array: " + Arrays.toString(inputAsByteArray));
			logger.fine("Input as string: " + inputAsString);
			if (inputAsString != null) {
				logger.fine("Input as string converted to byte array: " +
						Arrays.toString(ByteArrayConverterUtil.convertToByteArray(inputAsString)));
			}
		}
	}

	public String getAsString() {
		if (inputAsString == null) {
			inputAsString = ByteArrayConverterUtil.convertToString(inputAsByteArray);
		}
		logToFineLevelIfPossible("getAsString");
		return inputAsString;
	}

	public boolean isNull() {
		return inputAsString == null && inputAsByteArray == null;
	}

	/**
	 * Empty means either form has zero length; an instance with both forms null is not empty,
	 * which isNull reports instead.
	 */
	public boolean isEmpty() {
		return (inputAsString != null && inputAsString.length() == 0) ||
				(inputAsByteArray != null && inputAsByteArray.length == 0);
	}

	/**
	 * Goes through getAsString, so printing may trigger the conversion and the FINE logging.
	 */
	@Override
	public String toString() {
		return getAsString();
	}
}
