/*
 * Turns calculator key presses into an expression held as a token list and evaluates it on "=".
 * onDigitBtnClicked and onClean edit tokens and then report the expression and current value
 * through the InputListener, so setOnInputListener must be called before any key. equal() copies
 * and completes the tokens, then runs a recursive descent (sum, product, power, postfix, primary)
 * over parsed, with pos as the cursor. After "=", tokens holds only the result: an operator key
 * extends it, while a digit, constant, function or "(" starts over.
 */
package com.gm.scan.wholes.ui.calculator.qm_calculator;

import android.text.TextUtils;

import com.gm.scan.wholes.config.QSMScanAC;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The calculator engine of both calculator pages. Keys build a list of tokens (numbers, operators,
 * brackets, functions); "=" evaluates it with BigDecimal, × ÷ before + −, brackets first.
 */
public class SciencePresenter {
    /**
     * onClean modes: ALL_CLEAN empties the expression; any other value, such as GRADUALLY_CLEAN,
     * takes back one step.
     */
    public final int ALL_CLEAN = 0;
    public final int GRADUALLY_CLEAN = 1;
    /** Angle-mode keys: after one of them the trigonometric keys work in that mode. */
    public final String degrees = "角度制";
    public final String radians = "弧度制";

    /**
     * Also the message of the ArithmeticException thrown for a zero divisor; equal() matches on it
     * to tell this error from the rest.
     */
    static final String DIVIDE_BY_ZERO = "除数不能为0";
    static final String INVALID = "错误";
    /**
     * "^" is listed with the binary operators so that a second operator key replaces it like the
     * others.
     */
    private static final List<String> OPERATORS = Arrays.asList("+", "-", "×", "÷", "^");
    /**
     * These follow a value and leave the expression still ending in a value.
     */
    private static final List<String> POSTFIX = Arrays.asList("%", "!", "²", "³");
    /**
     * Each is entered together with its own "(" token.
     */
    private static final List<String> FUNCTIONS =
            Arrays.asList("sin", "cos", "tan", "asin", "acos", "atan", "ln", "lg", "√", "∛");

    public interface InputListener {
        /** The number being typed, or the result, with thousands separators. */
        void onCurrentValue(String value);

        void onExpression(String expression);

        /** The result without separators, or an error text. */
        void onEqualResult(String result);

        void onFunctionCapital();
    }

    /**
     * The expression being typed: each number is one token that grows as digits arrive.
     */
    private final List<String> tokens = new ArrayList<>();
    private InputListener listener;
    private boolean inDegrees = true;
    /** Set by "=": a digit, constant or function then starts a new expression. */
    private boolean evaluated;
    /**
     * Evaluation state, used only inside equal(): parsed is the completed token list and pos the
     * index of the next token.
     */
    private List<String> parsed;
    private int pos;

    public void setOnInputListener(InputListener listener) {
        this.listener = listener;
    }

    public void onDigitBtnClicked(String key) {
        // "=" is handled before the evaluated check below, so pressing it twice does not clear the
        // result.
        if (key.equals("=")) {
            equal();
            return;
        }
        // Goes straight to the listener; the expression is left as it is.
        if (key.equals("大写")) {
            listener.onFunctionCapital();
            return;
        }
        // Switching angle mode neither edits nor redraws the expression. The mode is read when "="
        // evaluates, so it applies to every function in the expression.
        if (key.equals(degrees) || key.equals(radians)) {
            inDegrees = key.equals(degrees);
            return;
        }
        // Keys that begin a new operand: after a result, these or "(" discard it.
        boolean starts = key.matches("[0-9.]") || key.equals("π") || key.equals("e") || FUNCTIONS.contains(key);
        if (evaluated && (starts || key.equals("("))) tokens.clear();
        evaluated = false;
        String last = last();
        if (key.matches("[0-9.]")) {
            if (isNumber(last)) {
                // A second point in one number is ignored, and nothing is redrawn.
                if (key.equals(".") && last.contains(".")) return;
                // A lone 0 or -0 is replaced by the next digit, so 0 then 5 gives 5 and -0 then 5
                // gives -5; "." on 0 gives "0.".
                tokens.set(tokens.size() - 1, last.matches("-?0") && !key.equals(".") ? last.replace("0", key) : last + key);
            } else {
                // A digit straight after ")" or a constant gets an implied ×, so "(2)3" is stored
                // as (2)×3.
                timesIfValue();
                // A leading point is stored as "0.", which isNumber accepts.
                tokens.add(key.equals(".") ? "0." : key);
            }
        } else if (starts) {
            timesIfValue();
            tokens.add(key);
            // sin becomes the two tokens "sin" and "(", leaving the expression open for its
            // argument.
            if (FUNCTIONS.contains(key)) tokens.add("(");
        } else if (OPERATORS.contains(key)) {
            // An operator on an empty expression starts from 0, so "+" gives 0+.
            if (tokens.isEmpty()) tokens.add("0");
            // An operator right after another replaces it: 5, +, × gives 5×.
            if (OPERATORS.contains(last())) tokens.remove(tokens.size() - 1);
            // After "(" nothing is a value, so an operator key there adds nothing; +/- negates a
            // number instead.
            if (endsWithValue()) tokens.add(key);
        } else if (POSTFIX.contains(key)) {
            if (endsWithValue()) tokens.add(key);
        } else if (key.equals("(")) {
            // One key for both: it closes an open bracket after a value, otherwise opens one.
            if (endsWithValue() && count(tokens, "(") > count(tokens, ")")) {
                // The bracket closes only after a value and only while more "(" than ")" are
                // present, so (2+3 then the key gives (2+3).
                tokens.add(")");
            } else {
                timesIfValue();
                // An opening bracket after a value gets an implied ×: 2( becomes 2×(.
                tokens.add("(");
            }
        } else if (key.equals("+/-") && isNumber(last)) {
            // Only a number being typed, or a result, changes sign; after any other token the key
            // does nothing.
            tokens.set(tokens.size() - 1, last.startsWith("-") ? last.substring(1) : "-" + last);
        }
        // Every handled key redraws, even one that changed nothing.
        show();
    }

    public void onClean(int type) {
        if (type == ALL_CLEAN) {
            tokens.clear();
        } else if (!tokens.isEmpty()) {
            // Takes back one step. A number loses its last character: "12" becomes "1". A token
            // that would be left empty or as a bare sign goes whole, as "5" or "-5" do.
            String last = tokens.remove(tokens.size() - 1);
            if (isNumber(last) && last.length() > 1 && !last.matches("-.")) {
                tokens.add(last.substring(0, last.length() - 1));
            } else if (last.equals("(") && FUNCTIONS.contains(last())) {
                // Removing a function's "(" also removes the function name, since both were added
                // together.
                tokens.remove(tokens.size() - 1);
            }
        }
        // After "=" a backspace keeps the rest of the result as the start of a new expression, so
        // digits typed next extend it.
        evaluated = false;
        show();
    }

    private void equal() {
        List<String> t = new ArrayList<>(tokens);
        // Unfinished tails (an operator, "sin(") are dropped and open brackets closed.
        while (!t.isEmpty() && !isValue(t.get(t.size() - 1))) t.remove(t.size() - 1);
        // With nothing left to evaluate, the listener is not called and tokens stays as it was.
        if (t.isEmpty()) return;
        // For example 2×(3+4 is evaluated as 2×(3+4).
        for (int open = count(t, "(") - count(t, ")"); open > 0; open--) t.add(")");
        String expression = TextUtils.join("", t) + "=";
        String result;
        String shown;
        // Cleared before evaluating, so after an error the expression is empty; on success it
        // holds only the result.
        tokens.clear();
        try {
            parsed = t;
            pos = 0;
            // A configured decimal count above 0 sets the rounding scale, otherwise 10 places: 1÷3
            // with none set gives 0.3333333333.
            int point = QSMScanAC.getInstance().getDecimalPoint();
            // Trailing zeros are stripped but the plain form is kept: 2.50 gives 2.5, and 100
            // stays 100 rather than 1E+2.
            result = sum().setScale(point > 0 ? point : 10, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
            tokens.add(result);
            shown = group(result);
        } catch (ArithmeticException e) {
            // Only a zero divisor, from ÷ or from 0 raised to a negative whole power, gets its own
            // text; every other arithmetic failure shows 错误.
            result = DIVIDE_BY_ZERO.equals(e.getMessage()) ? DIVIDE_BY_ZERO : INVALID;
            shown = result;
        }
        // The listener is called in a fixed order: expression with "=", then the shown value, then
        // the raw result.
        evaluated = true;
        listener.onExpression(expression);
        listener.onCurrentValue(shown);
        listener.onEqualResult(result);
    }

    /**
     * Lowest precedence: + and − fold left to right over product(), so 8−3−2 is (8−3)−2 = 3.
     */
    private BigDecimal sum() {
        BigDecimal v = product();
        for (String op = peek(); op.equals("+") || op.equals("-"); op = peek()) {
            pos++;
            v = op.equals("+") ? v.add(product()) : v.subtract(product());
        }
        return v;
    }

    /**
     * × and ÷ fold left to right over power(). Division keeps 34 significant digits (DECIMAL128)
     * until the final rounding in equal().
     */
    private BigDecimal product() {
        BigDecimal v = power();
        for (String op = peek(); op.equals("×") || op.equals("÷"); op = peek()) {
            pos++;
            BigDecimal r = power();
            if (op.equals("×")) v = v.multiply(r);
            else if (r.signum() == 0) throw new ArithmeticException(DIVIDE_BY_ZERO);
            else v = v.divide(r, MathContext.DECIMAL128);
        }
        return v;
    }

    /**
     * Right-associative by recursion: 2^3^2 is 2^9 = 512. Whole exponents up to 999 in size use
     * exact BigDecimal.pow; others, like 2^0.5, go through double Math.pow.
     */
    private BigDecimal power() {
        BigDecimal v = postfix();
        if (!peek().equals("^")) return v;
        pos++;
        BigDecimal e = power();
        if (e.stripTrailingZeros().scale() <= 0 && e.abs().compareTo(BigDecimal.valueOf(999)) <= 0) {
            // 0 raised to a negative whole power counts as division by zero.
            if (v.signum() == 0 && e.signum() < 0) throw new ArithmeticException(DIVIDE_BY_ZERO);
            return v.pow(e.intValue(), MathContext.DECIMAL128);
        }
        // A NaN from a negative base with a fractional exponent, as in (-8)^0.5, becomes 错误 in
        // number().
        return number(Math.pow(v.doubleValue(), e.doubleValue()));
    }

    /**
     * Postfix keys apply in order to the value before them: 50% gives 0.5 and 3!² gives 36. A
     * negative number is one token, so -2² gives 4.
     */
    private BigDecimal postfix() {
        BigDecimal v = primary();
        for (String op = peek(); POSTFIX.contains(op); op = peek()) {
            pos++;
            if (op.equals("%")) v = v.movePointLeft(2);
            else if (op.equals("²")) v = v.pow(2);
            else if (op.equals("³")) v = v.pow(3);
            else v = factorial(v);
        }
        return v;
    }

    /**
     * Reads a number, a constant, "(" or a function name followed by its "("; after the inner sum
     * it skips the matching ")".
     */
    private BigDecimal primary() {
        String t = parsed.get(pos++);
        // π and e enter as doubles, so they carry about 16 significant digits.
        if (t.equals("π")) return BigDecimal.valueOf(Math.PI);
        if (t.equals("e")) return BigDecimal.valueOf(Math.E);
        if (isNumber(t)) return new BigDecimal(t);
        if (!t.equals("(")) pos++; // a function's own "("
        BigDecimal v = sum();
        pos++; // ")"
        // A function gets its argument as a double, so digits beyond double precision are lost
        // there.
        return t.equals("(") ? v : function(t, v.doubleValue());
    }

    /**
     * In degree mode, sin, cos and tan turn their argument into radians and the inverse functions
     * turn their result into degrees. So sin(30) shows 0.5 after rounding and asin(1) shows 90.
     */
    private BigDecimal function(String name, double x) {
        double angle = inDegrees ? Math.toRadians(x) : x;
        double toAngle = inDegrees ? 180 / Math.PI : 1;
        switch (name) {
            case "sin": return number(Math.sin(angle));
            case "cos": return number(Math.cos(angle));
            case "tan": return number(Math.tan(angle));
            case "asin": return number(Math.asin(x) * toAngle);
            case "acos": return number(Math.acos(x) * toAngle);
            case "atan": return number(Math.atan(x) * toAngle);
            case "ln": return number(Math.log(x));
            case "lg": return number(Math.log10(x));
            case "√": return number(Math.sqrt(x));
            // Only ∛ reaches the default, since every other FUNCTIONS name has its own case.
            default: return number(Math.cbrt(x));
        }
    }

    /**
     * Defined for whole numbers from 0 to 3000: 5! = 2×3×4×5 = 120, while 0! and 1! stay 1. Inputs
     * such as 2.5 or -1 give 错误.
     */
    private static BigDecimal factorial(BigDecimal n) {
        if (n.signum() < 0 || n.stripTrailingZeros().scale() > 0 || n.compareTo(BigDecimal.valueOf(3000)) > 0) {
            throw new ArithmeticException(INVALID);
        }
        BigDecimal f = BigDecimal.ONE;
        for (int i = 2; i <= n.intValue(); i++) f = f.multiply(BigDecimal.valueOf(i));
        return f;
    }

    /**
     * Guards every double result: NaN or infinity, as from ln(0) or √(-1), becomes 错误.
     */
    private static BigDecimal number(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) throw new ArithmeticException(INVALID);
        return BigDecimal.valueOf(d);
    }

    /**
     * Shows the whole expression. The current value is the last number token, with separators: in
     * 12+π it is 12. With no number at all, as in sin(, it is empty.
     */
    private void show() {
        listener.onExpression(TextUtils.join("", tokens));
        String current = "";
        for (int i = tokens.size() - 1; i >= 0 && current.isEmpty(); i--) {
            if (isNumber(tokens.get(i))) current = group(tokens.get(i));
        }
        listener.onCurrentValue(current);
    }

    /** "-1234567.5" → "-1,234,567.5". */
    private static String group(String n) {
        int dot = n.indexOf('.');
        String integer = dot < 0 ? n : n.substring(0, dot);
        // Puts a comma after each digit that is followed by a multiple of three digits up to the
        // end of the integer part; the sign and the fraction stay as they are.
        return integer.replaceAll("(\\d)(?=(\\d{3})+$)", "$1,") + (dot < 0 ? "" : n.substring(dot));
    }

    /**
     * Implied multiplication: a number, constant, function or "(" typed straight after a value is
     * joined to it by ×, so 2π becomes 2×π.
     */
    private void timesIfValue() {
        if (endsWithValue()) tokens.add("×");
    }

    private boolean endsWithValue() {
        return isValue(last());
    }

    /**
     * The tokens an expression may end with; equal() drops anything else from the end before
     * evaluating.
     */
    private static boolean isValue(String t) {
        return isNumber(t) || t.equals("π") || t.equals("e") || t.equals(")") || POSTFIX.contains(t);
    }

    /**
     * Accepts "12." while a number is still being typed. A leading point never occurs, because "."
     * starts a number as "0.".
     */
    private static boolean isNumber(String t) {
        return t.matches("-?\\d+\\.?\\d*");
    }

    /**
     * Brackets are matched by count only, not by position.
     */
    private static int count(List<String> t, String s) {
        int n = 0;
        for (String x : t) if (x.equals(s)) n++;
        return n;
    }

    /**
     * Returns "" on an empty expression, which matches no operator, number or value.
     */
    private String last() {
        return tokens.isEmpty() ? "" : tokens.get(tokens.size() - 1);
    }

    /**
     * Returns "" past the end, which matches no operator and so ends every parsing loop.
     */
    private String peek() {
        return pos < parsed.size() ? parsed.get(pos) : "";
    }
}
