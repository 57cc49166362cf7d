// Stand-in for the Paper server API.
package org.bukkit.command;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CommandMap {
    private final Map<String, Command> commands = new ConcurrentHashMap<>();

    public boolean register(String fallbackPrefix, Command command) {
        // Ignores fallbackPrefix, whereas Bukkit's SimpleCommandMap also registers each label as
        // prefix:label.
        commands.put(command.getName(), command);
        command.getAliases().forEach(alias -> commands.put(alias, command));
        return true;
    }

    /** Runs "label args..."; false for an unknown label. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" +");
        Command command = commands.get(words[0]);
        if (command != null) {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        return command != null;
    }

    public List<String> tabComplete(CommandSender sender, String cmdLine) {
        String[] words = cmdLine.split(" +");
        return commands.get(words[0]).tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
