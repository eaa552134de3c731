// Stand-in for Minecraft's class_310 (MinecraftClient): the singleton holding screen, player, world, HUD, font, toasts and the task queue.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

public class class_310 {
    private static class_310 instance;
    // Host hooks: where player-visible lines go, and the screen size screens are laid out for.
    public Consumer<String> output = System.out::println;
    public int screenWidth = 640;
    public int screenHeight = 360;
    public class_437 field_1755;
    public class_746 field_1724;
    public class_638 field_1687;
    public final class_329 field_1705 = new class_329();
    public final class_327 field_1772 = new class_327();
    private final class_374 toastManager = new class_374();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        report("screen: " + (screen == null ? "none" : screen.method_25440().getString()));
        if (screen != null) screen.method_25423(this, screenWidth, screenHeight);
    }

    public class_374 method_1566() {
        return toastManager;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    // Host hooks
    public synchronized void report(String line) {
        output.accept(line);
    }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    public void joinWorld(class_638 world, class_746 player) {
        field_1687 = world;
        field_1724 = player;
    }

    public void leaveWorld() {
        field_1687 = null;
        field_1724 = null;
    }
}
