/*
 * Implements a four-function calculator driven only by buttons, with extra buttons that convert a
 * count into stacks, chests and double chests. Each button passes its own label to onButtonClick.
 * That method sends digits and the dot to handleNumberInput, operators to handleOperation, "=" to
 * calculate, "C" to clear and the unit labels to handleUnitConversion. These handlers share four
 * fields: the number being typed, the left operand, the pending operator, and a flag that makes
 * the next digit start a new number. Arithmetic runs in BigDecimal on the stored strings, and
 * every failure resets that state and shows "Error".
 */
package Melvoza.client.gui;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class CalculatorScreen extends class_437 {
    private static final Logger LOGGER = LoggerFactory.getLogger("MelvoZa-CalculatorScreen");
    private class_342 display;
    /**
     * Holds the digits typed so far or the last result. It is empty after clear even though the
     * display then shows "0".
     */
    private String currentNumber = "";
    /**
     * The left operand is set only together with operation in handleOperation, and is cleared
     * together with it everywhere else.
     */
    private String previousNumber = "";
    private String operation = "";
    /**
     * Set after an operator, a result or a conversion so the next digit replaces currentNumber
     * instead of appending to it; an operator pressed next still uses the kept value.
     */
    private boolean shouldResetDisplay = false;

    // Constants for unit conversion
    private static final int ITEMS_PER_STACK = 64;
    /**
     * 27 * 64 = 1728 items; the double chest below is 54 * 64 = 3456.
     */
    private static final int ITEMS_PER_CHEST = 27 * ITEMS_PER_STACK;
    private static final int ITEMS_PER_DOUBLE_CHEST = 54 * ITEMS_PER_STACK;

    public CalculatorScreen() {
        super(class_2561.method_43470("Taschenrechner"));
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        int panelWidth = 220;
        int panelHeight = 245;
        // Centres the 220 by 245 panel; method_25394 repeats the same arithmetic, so both places
        // must change together.
        int startX = (this.field_22789 - panelWidth) / 2;
        int startY = (this.field_22790 - panelHeight) / 2;

        // Display field
        display = new class_342(
                this.field_22793,
                startX + 10,
                startY + 10,
                panelWidth - 20,
                20,
                class_2561.method_43470("")
        );
        display.method_1888(false);
        display.method_1852("0");
        this.method_37063(display);

        // Button layout constants
        int buttonWidth = 40;
        int buttonHeight = 20;
        int buttonSpacing = 5;
        int buttonStartX = startX + 10;
        // Grid cells are 40 wide with 5 spacing, so four columns span 175 of the 200 pixels inside
        // the 10-pixel margins; rows start at startY + 40, 65, 90 and 115.
        int buttonStartY = startY + 40;

        // Numbers and operations
        String[][] buttonLayout = {
                {"7", "8", "9", "/"},
                {"4", "5", "6", "*"},
                {"1", "2", "3", "-"},
                {"0", ".", "=", "+"}
        };

        // Add number and operation buttons
        for (int row = 0; row < buttonLayout.length; row++) {
            for (int col = 0; col < buttonLayout[row].length; col++) {
                // Each iteration has its own effectively final buttonText, so each lambda passes
                // its own label to onButtonClick.
                String buttonText = buttonLayout[row][col];
                class_4185 button = class_4185.method_46430(
                        class_2561.method_43470(buttonText),
                        btn -> onButtonClick(buttonText)
                ).method_46434(
                        buttonStartX + col * (buttonWidth + buttonSpacing),
                        buttonStartY + row * (buttonHeight + buttonSpacing),
                        buttonWidth,
                        buttonHeight
                ).method_46431();
                this.method_37063(button);
            }
        }

        // Add unit conversion buttons
        String[] unitButtons = {"C", "Stack", "Kiste", "D.Kiste"};
        // Places the unit row directly under the grid: 40 + 4 * 25 puts it at startY + 140.
        int unitY = buttonStartY + buttonLayout.length * (buttonHeight + buttonSpacing);
        for (int i = 0; i < unitButtons.length; i++) {
            String buttonText = unitButtons[i];
            class_4185 button = class_4185.method_46430(
                    class_2561.method_43470(buttonText),
                    btn -> onButtonClick(buttonText)
            ).method_46434(
                    buttonStartX + i * (buttonWidth + buttonSpacing),
                    unitY,
                    buttonWidth,
                    buttonHeight
            ).method_46431();
            this.method_37063(button);
        }

        // Done button
        class_4185 doneButton = class_4185.method_46430(
                class_2561.method_43470("Fertig"),
                btn -> this.method_25419()
        ).method_46434(
                startX + (panelWidth - 100) / 2,
                startY + panelHeight - 28,
                100,
                20
        ).method_46431();
        // The 100-wide button starts at startX + 60 and spans startY + 217 to 237, leaving 8
        // pixels above the panel's bottom edge.
        this.method_37063(doneButton);
    }

    /**
     * Routes by label; the four operators match none of the earlier tests and fall through to
     * handleOperation. The regex matches a single digit only, which is all the grid produces.
     */
    private void onButtonClick(String text) {
        if (text.matches("[0-9]") || text.equals(".")) {
            handleNumberInput(text);
        } else if (text.equals("=")) {
            calculate();
        } else if (text.equals("C")) {
            clear();
        } else if (text.equals("Stack") || text.equals("Kiste") || text.equals("D.Kiste")) {
            handleUnitConversion(text);
        } else {
            handleOperation(text);
        }
    }

    private void handleNumberInput(String number) {
        // Starts a fresh number after an operator, result or conversion: after 3 + 4 = shows 7,
        // pressing 2 yields "2", not "72".
        if (shouldResetDisplay) {
            currentNumber = "";
            shouldResetDisplay = false;
        }

        // A second dot in the same number is ignored.
        if (number.equals(".") && currentNumber.contains(".")) {
            return;
        }

        // Replaces a lone "0", so 0 then 7 gives "7" rather than "07"; a dot still appends, giving
        // "0.".
        if (currentNumber.equals("0") && !number.equals(".")) {
            currentNumber = number;
        } else {
            currentNumber += number;
        }
        display.method_1852(currentNumber);
    }

    private void handleOperation(String op) {
        // Acts only when a number was typed or a result is kept. If an operator is already pending
        // it is evaluated first, so 2 + 3 * computes 5 and keeps 5 as the left operand with "*"
        // pending. A second operator pressed right after the first finds currentNumber empty and
        // an operator set, so neither branch runs and the first operator stays.
        if (!currentNumber.isEmpty()) {
            if (!previousNumber.isEmpty() && !operation.isEmpty()) {
                calculate();
            }
            operation = op;
            // After a chained calculate this copies the result, because calculate writes it into
            // currentNumber.
            previousNumber = currentNumber;
            currentNumber = "";
            shouldResetDisplay = true;
        } else if (!previousNumber.isEmpty() && operation.isEmpty()) {
            operation = op;
            shouldResetDisplay = true;
        }
    }

    private void calculate() {
        // Without both operands and an operator, "=" does nothing: 5 = keeps 5.
        if (previousNumber.isEmpty() || currentNumber.isEmpty() || operation.isEmpty()) {
            return;
        }

        BigDecimal prev;
        BigDecimal curr;
        try {
            // A string BigDecimal cannot parse, such as a lone ".", leads to the reset-and-Error
            // path below.
            prev = new BigDecimal(previousNumber);
            curr = new BigDecimal(currentNumber);
        } catch (NumberFormatException e) {
            LOGGER.error("Invalid number format in calculate: prev='{}', curr='{}'", previousNumber, currentNumber, e);
            clear();
            this.display.method_1852("Error");
            return;
        }

        BigDecimal result;
        try {
            switch (operation) {
                case "+" -> result = prev.add(curr);
                case "-" -> result = prev.subtract(curr);
                case "*" -> result = prev.multiply(curr);
                case "/" -> {
                    // compareTo catches every zero value, including "0.00", which equals would
                    // miss because it also compares scale.
                    if (curr.compareTo(BigDecimal.ZERO) == 0) {
                        clear();
                        this.display.method_1852("Error");
                        return;
                    }
                    // Quotients are rounded half-up to 8 decimals: 2 / 3 gives 0.66666667, and 1 /
                    // 8 gives 0.125 once trailing zeros are stripped.
                    result = prev.divide(curr, 8, RoundingMode.HALF_UP);
                }
                default -> {
                    clear();
                    this.display.method_1852("Error");
                    return;
                }
            }
        } catch (ArithmeticException e) {
            LOGGER.error("Arithmetic error in calculate: {}", e.getMessage());
            clear();
            this.display.method_1852("Error");
            return;
        }

        // stripTrailingZeros turns 6 / 2 = 3.00000000 into 3, but also turns 50 * 2 into 1E+2;
        // toPlainString writes that back as "100" so the display and the next parse see plain
        // digits.
        String resultString = result.stripTrailingZeros().toPlainString();
        // The result stays as currentNumber with the operator and left operand cleared. A
        // following operator continues from it, while a digit starts over through
        // shouldResetDisplay.
        this.currentNumber = resultString;
        this.operation = "";
        this.previousNumber = "";
        this.display.method_1852(resultString);
        this.shouldResetDisplay = true;
    }

    /**
     * Resets to the initial state; currentNumber is empty rather than "0", so an operator pressed
     * next is ignored.
     */
    private void clear() {
        currentNumber = "";
        previousNumber = "";
        operation = "";
        display.method_1852("0");
        shouldResetDisplay = false;
    }

    private void handleUnitConversion(String unit) {
        BigDecimal current;
        // With nothing typed, the unit itself is converted: pressing Kiste right after C gives
        // 1728.
        if (currentNumber.isEmpty() || currentNumber.equals(".")) {
            current = BigDecimal.ONE;
        } else {
            try {
                current = new BigDecimal(currentNumber);
            } catch (NumberFormatException e) {
                LOGGER.error("Invalid number format for unit conversion: '{}'", currentNumber, e);
                clear();
                this.display.method_1852("Error");
                return;
            }
        }

        BigDecimal multiplier;
        switch (unit) {
            case "Stack" -> multiplier = new BigDecimal(ITEMS_PER_STACK);
            case "Kiste" -> multiplier = new BigDecimal(ITEMS_PER_CHEST);
            case "D.Kiste" -> multiplier = new BigDecimal(ITEMS_PER_DOUBLE_CHEST);
            default -> {
                return;
            }
        }

        // Multiplies the number being typed or the last result, so 2.5 Stack gives 160.0, shown as
        // 160. Any pending operator and left operand are dropped, so 5 + 2 Stack shows 128.
        // Because the result stays in currentNumber, pressing Stack twice from empty gives 64 * 64
        // = 4096.
        BigDecimal result = current.multiply(multiplier);
        String resultString = result.stripTrailingZeros().toPlainString();
        this.currentNumber = resultString;
        this.previousNumber = "";
        this.operation = "";
        this.display.method_1852(resultString);
        this.shouldResetDisplay = true;
    }

    // Empty: method_25394 draws the background first, so super.method_25394 must not draw it
    // again over the panel.
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Calls the superclass background directly, because this class's own method_25420 is
        // empty; the panel fill and border follow on top of it.
        super.method_25420(context, mouseX, mouseY, delta);
        int panelWidth = 220;
        int panelHeight = 245;
        int startX = (this.field_22789 - panelWidth) / 2;
        int startY = (this.field_22790 - panelHeight) / 2;

        // Background
        context.method_25294(startX, startY, startX + panelWidth, startY + panelHeight, 0xE0202020);
        context.method_49601(startX, startY, panelWidth, panelHeight, 0xFFFFFFFF);

        // Title
        class_2561 title = this.method_25440();
        int titleWidth = this.field_22793.method_27525(title);
        // The title sits 15 pixels above the panel's top edge, centred on the panel width.
        context.method_27535(this.field_22793, title, startX + (panelWidth - titleWidth) / 2, startY - 15, 0xFFFFFF);

        // Runs last so the display field and buttons registered in method_25426 draw over the
        // panel.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Returns false for every character without calling the superclass, so typed characters never
     * reach the display field.
     */
    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Keine Logik nötig, da der Rechner nur über Buttons bedient wird.
        return false;
    }

    /**
     * Only Escape is handled, and it closes the screen the same way as the Fertig button; every
     * other key returns false without reaching the superclass handler.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Escape-Taste schließt den Bildschirm
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.method_25419();
            return true;
        }
        // Alle anderen Tasten werden ignoriert.
        return false;
    }
}
