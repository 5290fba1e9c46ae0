package com.dranoro.arctictern.socket;

/**
 * One queued job for ModemThread: either a line to send to a host and port, or a system command
 * such as "quit".
 */
public class Command {
    private String socket_content = null;
    private String server_host = null;
    private int server_port = 0;
    private String system_cmd = null;

    public Command(String content, String host, int port) {
        this.socket_content = content;
        this.server_host = host;
        this.server_port = port;
    }

    public Command(String systemCmd) {
        this.system_cmd = systemCmd;
    }

    public String getSocket_content() {
        return socket_content;
    }

    public String getServer_host() {
        return server_host;
    }

    public int getServer_port() {
        return server_port;
    }

    public String getSystem_cmd() {
        return system_cmd;
    }
}
