/*
 * Builds the base-station API and remote-user API clients for a given host.
 */
package com.zaldania.aeryonconnect.datasources;

import com.zaldania.basestation.api.BaseApi;
import com.zaldania.basestation.api.BaseRemoteUser;

public interface BaseApiProvider {
    BaseApi createBaseApi(String host);
    BaseRemoteUser createRemoteUserApi(String host);
}
