package Melvoza.client;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles simple math expression detection and calculation in chat messages.
 * Supports: +, -, *, x, X, /
 * Examples: "1 + 2", "100 * 5", "1000 / 2"
 */
@Environment(EnvType.CLIENT)
public class ChatCalculator {
    
    private static final Logger LOGGER = LoggerFactory.getLogger("MelvoZa-ChatCalculator");
    
    /**
     * Pattern to match simple math expressions.
     * Matches: number operator number (with optional spaces)
     * Groups: 1=first number, 2=operator, 3=second number
     */
    private static final Pattern MATH_PATTERN = Pattern.compile(
        "^\\s*([0-9]+\\.?[0-9]*)\\s*([+\\-*/xX])\\s*([0-9]+\\.?[0-9]*)\\s*$"
    );
    
    /**
     * Checks if the input text is a simple math expression.
     * 
     * @param text The text to check
     * @return true if the text matches a math expression pattern
     */
    public static boolean isMathExpression(String text) {
        if (text == null || text.trim().isEmpty()) {
            return false;
        }
        return MATH_PATTERN.matcher(text.trim()).matches();
    }
    
    /**
     * Evaluates the math expression and returns the result as a string.
     * Returns null if the expression cannot be evaluated.
     * 
     * @param text The math expression to evaluate
     * @return The result formatted for display, or null if invalid
     */
    public static String evaluate(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        
        Matcher matcher = MATH_PATTERN.matcher(text.trim());
        if (!matcher.matches()) {
            return null;
        }
        
        try {
            String leftStr = matcher.group(1);
            String operator = matcher.group(2);
            String rightStr = matcher.group(3);
            
            BigDecimal left = new BigDecimal(leftStr);
            BigDecimal right = new BigDecimal(rightStr);
            BigDecimal result;
            
            switch (operator) {
                case "+":
                    result = left.add(right);
                    break;
                case "-":
                    result = left.subtract(right);
                    break;
                case "*":
                case "x":
                case "X":
                    result = left.multiply(right);
                    break;
                case "/":
                    if (right.compareTo(BigDecimal.ZERO) == 0) {
                        return "Error: Division by zero";
                    }
                    // Use high precision for division
                    result = left.divide(right, 10, RoundingMode.HALF_UP);
                    // Strip trailing zeros
                    result = result.stripTrailingZeros();
                    break;
                default:
                    return null;
            }
            
            // Format the result for display
            String resultStr = result.toPlainString();
            
            // Add thousand separators for large numbers
            if (result.abs().compareTo(new BigDecimal("1000")) >= 0) {
                // Only results of 1000 or more get dots and a decimal comma. Smaller results keep
                // the plain form, for example "2.5".
                resultStr = formatWithSeparators(result);
            }
            
            return "= " + resultStr;
            
        } catch (NumberFormatException | ArithmeticException e) {
            LOGGER.debug("Failed to evaluate expression: {}", text, e);
            return null;
        }
    }
    
    /**
     * Formats a number with German-style thousand separators (dots).
     * 
     * @param number The number to format
     * @return The formatted string
     */
    private static String formatWithSeparators(BigDecimal number) {
        // Split into integer and decimal parts
        String plain = number.toPlainString();
        String[] parts = plain.split("\\.");
        String integerPart = parts[0];
        String decimalPart = parts.length > 1 ? parts[1] : "";
        
        // Add thousand separators to integer part
        StringBuilder formatted = new StringBuilder();
        int length = integerPart.length();
        boolean isNegative = integerPart.startsWith("-");
        
        if (isNegative) {
            formatted.append("-");
            integerPart = integerPart.substring(1);
            length--;
        }
        
        for (int i = 0; i < length; i++) {
            // A dot goes before each digit that has a multiple of three digits after it: "1234567"
            // → "1.234.567". length excludes the removed sign, so "-1995" → "-1.995".
            if (i > 0 && (length - i) % 3 == 0) {
                formatted.append(".");
            }
            formatted.append(integerPart.charAt(i));
        }
        
        // Add decimal part if present
        if (!decimalPart.isEmpty() && !decimalPart.equals("0")) {
            formatted.append(",").append(decimalPart);
        }
        
        return formatted.toString();
    }
}
