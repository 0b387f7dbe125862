/*
 * Plain holder for one server's settings, as written to the servers table; fields start null or
 * zero.
 */
package com.nordanex.dialneo.op_code_models;

public class ServerItem {
    public String ServerType;
    public String ServerAddress;
    public String ServerTransportProtocol;
    public int ServerPort;
    public String ServerIpAddress;
    public String ServerEncryptionKey;
    public int ConcurrentRegistrations;
    public ServerItem() {
    }
}
