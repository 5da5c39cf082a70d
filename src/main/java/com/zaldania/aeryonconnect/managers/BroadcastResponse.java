package com.zaldania.aeryonconnect.managers;

/**
 * Outcome of a broadcast or URL request. Only OK means the request went through.
 */
public enum  BroadcastResponse {
    OK,
    ERROR_NOT_PREPARED,                     // Player is not set up
    ERROR_ALREADY_BROADCASTING,             // Request to broadcast has an active broadcast
    ERROR_PLAYER_TYPE_DOES_NOT_SUPPORT_URL, // Player type does not support setting a URL
    ERROR_ALREADY_USING_URL,                // Nothing broke, you're just trying to set the same URL
    ERROR_NO_MISSION,
    ERROR_NO_NETWORK,
    ERROR_NO_STREAM,
    ERROR_NO_ADDRESS,
    ERROR_NO_SERVICE,
}
