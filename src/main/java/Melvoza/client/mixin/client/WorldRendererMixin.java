/*
 * Draws particle columns over the positions that BlockHighlighter lists, running at the end of
 * each render call on class_761. Each frame it reads BlockHighlighter's on/off flag, particle and
 * amount. It skips positions whose block state is null or passes method_26215 and hands the rest
 * to renderHighlightColumn. That method spawns particles through field_1687.method_8406. Because
 * this runs every frame, the number of particles per frame grows with both the number of positions
 * and the amount.
 */
package Melvoza.client.mixin.client;

import Melvoza.client.BlockHighlighter;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_9779;
import net.minecraft.class_9922;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public class WorldRendererMixin {

    @Inject(method = "render", at = @At("TAIL"))
    private void melvoza$renderBlockOutlines(class_9922 allocator, class_9779 tickCounter, boolean renderBlockOutline,
                                                 class_4184 camera, class_757 gameRenderer, Matrix4f projectionMatrix,
                                                 Matrix4f modelViewMatrix, CallbackInfo ci) {
        if (!BlockHighlighter.isHighlighting()) {
            return;
        }

        class_310 client = class_310.method_1551();
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }

        class_2390 particle = BlockHighlighter.getHighlightParticle();
        int particleAmount = BlockHighlighter.getParticleAmount();

        for (class_2338 pos : BlockHighlighter.getHighlightedPositions()) {
            class_2680 state = client.field_1687.method_8320(pos);
            if (state == null || state.method_26215()) {
                continue;
            }

            renderHighlightColumn(client, pos, particle, particleAmount);
        }
    }

    private void renderHighlightColumn(class_310 client, class_2338 pos,
                                       class_2390 particle, int particleAmount) {
        // These are the centre of the block horizontally and one unit above its base, so the
        // column starts at the block's upper face.
        double x = pos.method_10263() + 0.5;
        double y = pos.method_10264() + 1.0;
        double z = pos.method_10260() + 0.5;

        if (client.field_1687 == null) {
            return;
        }

        // An amount of 1, 0 or less takes this path: a single particle 8 above, with no column.
        if (particleAmount <= 1) {
            client.field_1687.method_8406(particle, x, y + 8, z, 0, 0, 0);
            return;
        }

        // Example: amount 3 gives 15 steps of 0.4, a column from 0 to 5.6 above. Crosses appear
        // every max(2, 4) = 4 steps, at heights 0, 4, 8 and 12. From amount 5 up, the interval
        // stays at its floor of 2.
        int heightSteps = 6 + particleAmount * 3;
        int crossInterval = Math.max(2, 7 - particleAmount);

        for (int height = 0; height < heightSteps; height++) {
            double currentY = y + height * 0.4;
            client.field_1687.method_8406(particle, x, currentY, z, 0, 0, 0);

            if (height % crossInterval == 0) {
                client.field_1687.method_8406(particle, x + 0.2, currentY, z, 0, 0, 0);
                client.field_1687.method_8406(particle, x - 0.2, currentY, z, 0, 0, 0);
                client.field_1687.method_8406(particle, x, currentY, z + 0.2, 0, 0, 0);
                client.field_1687.method_8406(particle, x, currentY, z - 0.2, 0, 0, 0);
            }
        }

        // These extra particles scatter up to 0.2 from the centre on each axis, between 8 and 9
        // above. Unlike the column, they pass 0.02 as the middle of the last three arguments
        // instead of 0.
        int randomParticles = particleAmount * 2;
        for (int i = 0; i < randomParticles; i++) {
            double offsetX = (Math.random() - 0.5) * 0.4;
            double offsetZ = (Math.random() - 0.5) * 0.4;
            client.field_1687.method_8406(particle, x + offsetX, y + 8 + Math.random(), z + offsetZ, 0, 0.02, 0);
        }
    }
}
