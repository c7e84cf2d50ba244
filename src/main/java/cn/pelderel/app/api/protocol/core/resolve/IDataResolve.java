/*
 * Converts a received byte array into a parsed CMDResult reply.
 */
package cn.pelderel.app.api.protocol.core.resolve;

public interface IDataResolve {
    public CMDResult resolve(byte[] data);
}
