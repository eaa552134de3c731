// Stand-in for Minecraft's class_2390 (DustParticleEffect): an RGB colour and a scale.
package net.minecraft;

public record class_2390(int color, float scale) {
}
