package com.vivo.assistant.vcorentsdk.support;

/**
 * Each callback fires only when a cached state flips. The synchronous reads done during init never
 * fire one.
 */
public interface SupportListener{
    /**
     * VCoreNt switch state change
     */
    void onSwitchStateChanged();

    /**
     * VCoreNt support version change
     */
    void onSupportChanged();

    /**
     * VCoreNt business state change
     */
    void onBusinessStateChanged();

    /**
     * VCoreNt display change
     * @param type NotifyType
     */
    void onDisplayStateChanged(int type);

    /**
     * Jovi state change
     */
    void onJoviStateChanged();
}
