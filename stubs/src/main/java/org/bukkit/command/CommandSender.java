// Stand-in for the server API: whoever runs a command, the console or a player.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String permission);
}
