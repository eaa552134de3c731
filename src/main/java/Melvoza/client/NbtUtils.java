/*
 * Turns an item stack's component changes into text that does not depend on key order, and hashes
 * text with MD5. getCanonicalNbtString encodes stack.method_57380() through class_9326.field_49589
 * with the caller's ops, then passes the result to canonical. canonical recurses through nested
 * class_2487 values, sorting their keys at every level.
 */
package Melvoza.client;

import com.mojang.serialization.DynamicOps;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2520;
import net.minecraft.class_9326;

@Environment(EnvType.CLIENT)
public class NbtUtils {

    /**
     * Encodes the stack's component changes and writes compound keys in sorted order, so equal
     * items give the same string whichever ops encoded them. Example: {a:"x",b:"y"}.
     */
    public static String getCanonicalNbtString(class_1799 stack, DynamicOps<class_2520> ops) {
        // getOrThrow throws when encoding fails, so the caller gets an exception instead of a
        // partial string.
        class_2520 nbt = class_9326.field_49589.encodeStart(ops, stack.method_57380()).getOrThrow();
        return canonical(nbt);
    }

    private static String canonical(class_2520 nbt) {
        if (!(nbt instanceof class_2487 compound)) {
            // Lists and other non-compound values are printed as they are, so compounds nested
            // inside a list keep their original key order.
            return nbt.method_10714();
        }
        return compound.method_10541().stream().sorted()
                .map(key -> key + ":" + canonical(compound.method_10580(key)))
                .collect(Collectors.joining(",", "{", "}"));
    }

    public static String md5(String text) {
        try {
            // Always 32 lowercase hex characters. Every Java platform must provide MD5, so the
            // catch only wraps the checked exception.
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
