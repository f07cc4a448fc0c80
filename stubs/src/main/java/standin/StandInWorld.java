// Stand-in for a server world: only its name.
package standin;

import org.bukkit.World;

public class StandInWorld implements World {
    private final String name;

    public StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "World{name=" + name + "}";
    }
}
