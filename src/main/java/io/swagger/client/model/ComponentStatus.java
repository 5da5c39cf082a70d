package io.swagger.client.model;

/**
 * The API's ComponentStatus model. Nothing in the app reads its fields, so it holds none: Gson reads such a
 * JSON object into an empty instance and writes it as {}.
 */
public class ComponentStatus {
}
