// Stand-in for Minecraft's class_5481 (OrderedText): keeps the text it was made from, so draws can print it.
package net.minecraft;

public record class_5481(class_2561 text) {
}
