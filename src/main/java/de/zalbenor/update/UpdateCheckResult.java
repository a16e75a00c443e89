package de.zalbenor.update;

/**
 * Results of talking to the update server, including account and registration outcomes, each with
 * a numeric code.
 */
public enum UpdateCheckResult {
	/** no communication with the update server possible */
	COMMUNICATION_ERROR(0),
	/** there is no new version of the application */
	NO_UPDATE_AVAILABLE(1),
	/** there is a new version of the application available */
	UPDATE_AVAILABLE(2),
	/** there is a newer version available that needs a manual update */
	MANUAL_UPDATE_NECESSARY(3),
	/** the user is unknown */
	REJECTED_UNKOWN_ACCOUNT(4),
	/** the user gave a wrong password */
	REJECTED_WRONG_PASSWORD(5),
	/** the user is not allowed to do this operation */
	REJECTED_NO_PERMISSION(6),
	/** this account is locked */
	REJECTED_ACCOUNT_LOCKED(7),
	/** a new account was successfully registered */
	REGISTRATION_SUCCESSFUL(8),
	/** the limit of new registrations was exceeded */
	LIMIT_EXCEEDED(9);

	/**
	 * The number matched by fromCode, equal to the declaration position here.
	 */
	private final int code;

	private UpdateCheckResult(int code) {
		this.code = code;
	}

	/**
	 * getter for code
	 * 
	 * @return code
	 */
	public int getCode() {
		return code;
	}

	/**
	 * get requested enum using given code 
	 * 
	 * @param code number to get an enum for 
	 * @return related enum
	 */
	public static UpdateCheckResult fromCode(final int code) {
		UpdateCheckResult result = null;
		switch (code) {
		case 0:
			result = COMMUNICATION_ERROR;
			break;
		case 1:
			result = NO_UPDATE_AVAILABLE;
			break;
		case 2:
			result = UPDATE_AVAILABLE;
			break;
		case 3:
			result = MANUAL_UPDATE_NECESSARY;
			break;
		case 4:
			result = REJECTED_UNKOWN_ACCOUNT;
			break;
		case 5:
			result = REJECTED_WRONG_PASSWORD;
			break;
		case 6:
			result = REJECTED_NO_PERMISSION;
			break;
		case 7:
			result = REJECTED_ACCOUNT_LOCKED;
			break;
		case 8:
			result = REGISTRATION_SUCCESSFUL;
			break;
		case 9:
			result = LIMIT_EXCEEDED;
			break;
		// Unknown codes read as NO_UPDATE_AVAILABLE, so an unexpected value counts neither as an
		// error nor as an update.
		default:
			result = NO_UPDATE_AVAILABLE;
			break;	
		}
		return result;
	}	
}
