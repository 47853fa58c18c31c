/* Stand-in for the maker's engine: a JSON request's handler; its @InjectHttpOk / @InjectHttpErr methods get the reply. */
package com.wellebex.medclientengine.handler;

public class JsonResultHandler {
}
