// Stand-in for the app's backend server (used by tests and for manual runs in place of the real server).
package stub.backend;

/**
 * One server path. The result is either a JSON reply (Req.ok / Req.fail, or any JsonElement,
 * Map, List or bean the caller expects, serialised with Gson) or a Req.Raw body.
 * Throwing Req.Fail answers {"status":1,"message":code}.
 */
public interface Api {
    Object call(Req r) throws Exception;
}
