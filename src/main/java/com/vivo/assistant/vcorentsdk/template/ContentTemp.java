package com.vivo.assistant.vcorentsdk.template;

import android.os.Parcelable;

/**
 * A notification's content template (ContentTemp01, 02, 03), parceled inside VCoreNtVTO.
 */
public interface ContentTemp extends Parcelable {
}
