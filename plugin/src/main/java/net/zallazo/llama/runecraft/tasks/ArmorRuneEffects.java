package net.zallazo.llama.runecraft.tasks;

/**
 * The clock of the armour runes. Scheduled every tick, it counts the ticks, and the armour runes
 * space their effects by it.
 */
public class ArmorRuneEffects extends TimedRuneTask {

    /**
     * Static, so all instances share one count. Nothing here resets it.
     */
    public static int ticksElapsed = 0;

    @Override
    public void run() {
        ticksElapsed++;
    }
}
