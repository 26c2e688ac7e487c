package com.evdenor.manager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers and unregisters the device with the server through RegistrationRequest. The
 * parameters come from the SDK's ConfigEventHandlers. Only the unregistration has a callback.
 */
enum PushRegistrationManager implements ConfigResponseListener {
    INSTANCE;

    private RegistrationRequest registrationRequest;
    private RegistrationCallback callback;

    /**
     * Runs once: later calls are ignored. Initialises the shared RegistrationRequest with the
     * context and answers its responses here.
     */
    synchronized void init(Context context) {
        if (registrationRequest == null) {
            registrationRequest = RegistrationRequest.getInstance();
            registrationRequest.init(context);
            registrationRequest.setListener(this);
        }
    }

    /**
     * The boolean is not used.
     */
    void register(boolean b) {
        Logger.debug("PIOPRM r");
        send(HeaderType.REGISTER, "registration", null);
    }

    /**
     * The boolean is not used. The server's answer reaches the callback.
     */
    void unregister(boolean b, RegistrationCallback registrationCallback) {
        Logger.debug("PIOPRM u");
        send(HeaderType.UNREGISTER, "unregistration", registrationCallback);
    }

    /**
     * Merges the params of DeviceInfo, PushNotificationHandler and ConfigManager, skipping null
     * maps; BaseRequest leaves null values out of the form. The callback replaces that of a
     * request still unanswered.
     */
    private void send(HeaderType headerType, String registrationType, RegistrationCallback registrationCallback) {
        Map<String, String> params = new HashMap<>();
        ConfigEventHandler[] handlers = {DeviceInfo.INSTANCE, PushNotificationHandler.INSTANCE, ConfigManager.INSTANCE};
        for (ConfigEventHandler handler : handlers) {
            Map<String, String> handlerParams = handler.getParams(headerType);
            if (handlerParams != null) {
                params.putAll(handlerParams);
            }
        }
        params.put("registration_type", registrationType);

        callback = registrationCallback;
        RegistrationRequest.getInstance().sendRegistration(params);
    }

    @Override
    public void onSuccess(ApiResponse apiResponse) {
        Logger.debug("PIOPRM oS " + apiResponse.getStatusCode());
        RegistrationCallback registrationCallback = callback;
        callback = null;
        if (registrationCallback != null) {
            registrationCallback.onSuccess();
        }
    }

    @Override
    public void onFailure(ApiResponse apiResponse) {
        Logger.debug("PIOPRM oF " + apiResponse.getStatusCode());
        RegistrationCallback registrationCallback = callback;
        callback = null;
        if (registrationCallback != null) {
            registrationCallback.onFailure(apiResponse.getStatusCode() + " " + apiResponse.getResponseBody());
        }
    }
}
