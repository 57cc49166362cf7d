package de.galvedor.api;

/** Base of an addon: the framework hands it its context before it calls onEnable. */
public abstract class AwdAddon {
    AddonContext context;

    public abstract void onEnable();

    protected final AddonContext ctx() {
        return context;
    }
}
