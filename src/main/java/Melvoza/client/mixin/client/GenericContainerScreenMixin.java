/*
 * Adds a money total to the container screen that this mixin targets. After each render call
 * finishes, it passes the handler's method_7629 result to PriceCalculator.calculateTotalValue. It
 * then draws the formatted sum over the background area. The screen's position and size fields
 * from class_465 place the text.
 */
package Melvoza.client.mixin.client;

import Melvoza.client.PriceCalculator;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_476;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_476.class)
public abstract class GenericContainerScreenMixin extends class_465<class_1707> {
    
    protected GenericContainerScreenMixin(class_1707 handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
    }
    
    @Inject(method = "render", at = @At("TAIL"))
    private void melvoza$renderContainerValue(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // PriceCalculator needs field_1687, so nothing is drawn on a frame where it is null.
        if (client.field_1687 == null) return;
        
        // Calculate total value
        class_1707 handler = this.field_2797;
        long totalValue = PriceCalculator.calculateTotalValue(handler.method_7629(), client.field_1687);
        
        // Build the value text
        class_2561 valueText = class_2561.method_43470("")
            .method_27692(class_124.field_1080)
            .method_10852(class_2561.method_43470(String.format("%,d$", totalValue))
                .method_27692(class_124.field_1075));
        
        // Centred on the container background, shifted slightly to the right
        int textX = this.field_2776 + this.field_2792 / 2 - this.field_22793.method_27525(valueText) / 2 + 20;
        // The text sits 95 back from field_2800 + field_2779, so a taller background moves it
        // further down.
        int textY = this.field_2800 + this.field_2779 - 95;
        
        context.method_27535(this.field_22793, valueText, textX, textY, 0xFFFFFF);
    }
}
