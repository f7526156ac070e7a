package hu.meldalio.advancedkits.ParticleEffects;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Particle effects shown to single players through the server's effect call.
 */
public enum ParticleEffect {
    FIREWORKS_SPARK(Effect.FIREWORKS_SPARK);

    private final Effect effect;

    ParticleEffect(Effect effect) {
        this.effect = effect;
    }

    /**
     * Shows amount particles at center to each player. The server's effect call takes no spread or
     * speed, so the offsets and the speed (0 in every call) are not passed on.
     */
    public void display(float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, Player... players) {
        for (Player player : players) {
            for (int i = 0; i < amount; i++) {
                player.playEffect(center, effect, 0);
            }
        }
    }
}
