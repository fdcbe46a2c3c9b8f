package com.vivo.vipc.databus.interfaces;

import com.vivo.vipc.databus.request.Response;

/** Receives the reply to an asynchronous request. */
public interface Subscriber {
    void onResponse(Response response);
}
