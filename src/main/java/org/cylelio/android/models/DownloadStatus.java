package org.cylelio.android.models;

/**
 * Some possible values for download media entries.
 */
public enum DownloadStatus {
	/**
	 * Each media entry holds exactly one of these values.
	 */
	REMOTE_ONLY,
	PENDING,
	IN_PROGRESS,
	LOCAL,
	FAILED
}
