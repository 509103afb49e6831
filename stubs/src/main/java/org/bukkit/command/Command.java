// Stand-in for the server API: a command as handed to its executor and tab completer.
package org.bukkit.command;

public abstract class Command {
}
