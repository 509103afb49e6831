// Stand-in for the server API: chat colours, each giving its colour code when put into a message.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), DARK_GRAY('8'), GRAY('7'), GREEN('a'), RED('c'), WHITE('f'), YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }
}
