/*
 * Log levels ordered by code, from DEBUG at 0 to INFO at 4.
 */
package ad.interstitial;

enum LogLevel {
	DEBUG(0, "debug"),				// デバッグ
	FRAGMENT(1, "fragment"),	// Fragment関係
	WARN(2, "warn"),					// 業務エラー関係
	ERROR(3, "error"),				// 予期せぬエラー
	INFO(4, "info");					// 情報メッセージ
	
	private int code;
	@SuppressWarnings("unused")
	private String label;
	
	LogLevel(int code, String label) {
		this.code = code;
		this.label = label;
	}
	
	int getCode() {
		return code;
	}
	
	/**
	 * Each check is true when this level's code is at most the named level's code.
	 * WARN.isErrorLevel() is 2 ≤ 3, so true, and isInfoLevel is true for every constant.
	 */
	boolean isDebugLevel() {
		return (getCode() <= DEBUG.getCode());
	}
	
	boolean isFragmentLevel() {
		return (getCode() <= FRAGMENT.getCode());
	}
	
	boolean isWarnLevel() {
		return (getCode() <= WARN.getCode());
	}
	
	boolean isErrorLevel() {
		return (getCode() <= ERROR.getCode());
	}
	
	boolean isInfoLevel() {
		return (getCode() <= INFO.getCode());
	}
}
