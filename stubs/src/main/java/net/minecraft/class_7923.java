// Stand-in for Minecraft's class_7923 (Registries): a fixed set of blocks, items and entity types with English names.
package net.minecraft;

public final class class_7923 {
    public static final class_7922<class_2248> field_41175 = new class_7922<>("air");
    public static final class_7922<class_1792> field_41178 = new class_7922<>("air");
    /**
     * Built with no default, so an unknown id gives null, unlike Minecraft's entity type registry,
     * which falls back to pig.
     */
    public static final class_7922<class_1299<?>> field_41177 = new class_7922<>(null);

    static {
        // Only these few ids exist here, while Minecraft registers every vanilla block and item.
        for (String id : "air stone chest coal_ore iron_ore gold_ore diamond_ore emerald_ore dirt oak_log".split(" ")) {
            class_1792 item = field_41178.add(id, new class_1792(name(id), 64));
            field_41175.add(id, new class_2248(name(id), item, id.equals("air"), !id.equals("air") && !id.equals("chest")));
        }
        for (String id : ("diamond iron_ingot gold_ingot emerald coal redstone lapis_lazuli netherite_ingot diamond_sword iron_pickaxe"
                + " golden_apple enchanted_golden_apple ender_pearl blaze_rod ghast_tear nether_star beacon elytra totem_of_undying"
                + " netherite_sword written_book").split(" ")) {
            boolean single = id.matches(".*_(sword|pickaxe)|elytra|totem_of_undying|written_book");
            field_41178.add(id, new class_1792(name(id), single ? 1 : 64));
        }
        for (String id : "zombie cow".split(" ")) {
            class_1299<class_1309> type = field_41177.add(id, new class_1299<class_1309>(name(id), class_1309::new));
            field_41178.add(id + "_spawn_egg", new class_1826(type, name(id + "_spawn_egg")));
        }
        field_41177.add("item_frame", new class_1299<class_1297>(name("item_frame"), class_1297::new));
    }

    private class_7923() {
    }

    // English name from the id, as the game shows it: diamond_ore -> Diamond Ore, totem_of_undying -> Totem of Undying.
    private static String name(String id) {
        StringBuilder name = new StringBuilder();
        for (String word : id.split("_")) {
            if (name.length() > 0) name.append(' ');
            name.append(word.equals("of") ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        return name.toString();
    }
}
