/*
 * Evaluates calculator expressions through three calls made in order: tokenize normalizes the text
 * and splits it into tokens, toPostfix reorders those tokens with an operator stack, and evaluate
 * computes the postfix tokens on a value stack. Single letters stand for functions, and evaluate
 * maps them as follows: s, c and t are sine, cosine and tangent; a, b and d are their hyperbolic
 * forms; j and l are the natural and base-10 logarithms; @ and q are the square and cube roots; f
 * is absolute value; p is exp; ! is factorial; and ~ is negation. A negative root, a bad
 * factorial, division by zero, or π followed by an operand sets the public hasError flag.
 */
package com.raldadex.javoh.best_calc.utils;

import java.util.Arrays;
import java.util.Stack;

public class ExpressionCalculator {
    /**
     * Set to true by tokenize and evaluate; nothing in this class sets it back to false, so a
     * caller must check or reset it between expressions.
     */
    public boolean hasError = false;

    // Метод для форматирования числа
    private String formatNumber(double number) {

        // Uses Double.toString form, so 14 gives "14.0" and 0.0001 gives "1.0E-4".
        return String.valueOf(number);
    }

    private boolean isPi(char c) {
        return c == 'π';
    }

    /**
     * Collapses whitespace runs, appends missing closing parentheses, inserts '*' before π, '(' or
     * a function letter that follows a digit, π or ')', and turns unary minus into '~'; "2(3+4"
     * becomes "2*(3+4)" and "2π" becomes "2*π".
     */
    private String normalizeExpression(String expression) {
        StringBuilder tmp = new StringBuilder();
        String line = expression.trim();
        line = line.replaceAll("\\s+", " ");
        int open = 0;
        int close = 0;

        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);

            if (c == '(')
                open++;

            if (c == ')')
                close++;

        }

        StringBuilder temp = new StringBuilder(line);
        // Appends only when open exceeds close; surplus ')' characters are left unchanged.
        for (int i = 0; i < open - close; i++) {
            temp.append(')');

        }

        line = temp.toString();

        for (int i = 0; i < line.length(); i++) {
            if (i > 0 && isFunction(line.charAt(i)) &&
                    (line.charAt(i - 1) == ')' || isOperand(line.charAt(i - 1))))
                tmp.append("*");
            // A '-' at the start, or after anything but a digit, π, ')' or the 'E' of a result
            // such as 1.0E-4, and followed by an operand, a function or '(' becomes '~'
            // (negation). For example, "(-5)" becomes "(~5)".
            if ((i == 0 || !isOperand(line.charAt(i - 1)) && line.charAt(i - 1) != ')' && line.charAt(i - 1) != 'E') && line.charAt(i) == '-' && i + 1 < line.length() && (isOperand(line.charAt(i + 1)) || isFunction(line.charAt(i + 1))))
                tmp.append("~");
            else {
                if (i > 0 && (isOperand(line.charAt(i - 1)) || line.charAt(i - 1) == ')') && isPi(line.charAt(i)))
                    tmp.append("*");
                tmp.append(line.charAt(i));
            }
        }
        line = tmp.toString();
        return line;
    }

    /**
     * Works on single characters, so '.' and 'E' inside a number do not count as operands here.
     */
    private boolean isOperand(char c) {
        return Character.isDigit(c) || isPi(c);
    }

    /**
     * Exact comparison: only a value bit-for-bit equal to Math.PI, such as a lone π token or π*1,
     * is printed as "π ".
     */
    private boolean isPiValue(double value) {
        return Math.PI == value;
    }

    private String formatValue(double value) {
        return isPiValue(value) ? "π " : formatNumber(value);
    }

    private boolean isOperator(char c) {
        char[] operators = {'+', '-', '*', '/', '^', '~', 's', 'c', 't', 'l', '@', '!', ')', '(', 'a', 'b', 'd', 'j', 'f', 'q','p'};
        // binarySearch needs ascending order and the literal is not sorted, so the array is sorted
        // on every call; '(' and ')' count as operators here so that tokenize splits them into
        // their own tokens.
        Arrays.sort(operators);
        return (Arrays.binarySearch(operators, c) > -1);
    }
    private int precedence(char c) {
        // Higher binds tighter. '(' and any unlisted character get 0, so the popping loop in
        // toPostfix always stops at an open parenthesis.
        switch (c) {
            case '+':
            case '-':
                return 1;
            case '*':
            case '/':
                return 2;
            case '~':
                return 3;
            case '^':
            case '@':
            case '!':
            case 'q':
                return 4;
            case 's':
            case 'c':
            case 't':
            case 'l':
            case 'a':
            case 'b':
            case 'd':
            case 'j':

            case 'f':
            case 'p':
                return 5;
            default:
                return 0;
        }
    }

    private boolean isFunction(char c) {
        // '(' counts as a function so that normalizeExpression puts '*' before it in "2(3)".
        char[] functions = {'s', 'c', 't', 'l', '@', '(', 'a', 'b', 'd', 'j', 'f', 'q','p'};
        Arrays.sort(functions);
        return (Arrays.binarySearch(functions, c) > -1);
    }


    /**
     * Shunting-yard conversion of tokens from tokenize. ["2","*","(","3","+","4",")"] becomes
     * ["2","3","4","+","*"]. Because equal precedence pops, the binary operators group left to
     * right: "8-2-1" gives "8 2 - 1 -", which is 5, and "2^3^2" gives (2^3)^2, which is 64.
     */
    public String[] toPostfix(String[] infix) {
        StringBuilder postfix = new StringBuilder();
        Stack<String> s = new Stack<>(); // Стек для операторов

        for (String token : infix) {
            char c = token.charAt(0);

            if (!isOperator(c)) {
                postfix.append(token);
                postfix.append(" ");
            } else if (c == '(') {
                s.push(token);
            } else if (c == ')') {
                // Moves operators to the output until the matching '(' is reached, then drops it;
                // a ')' with no '(' on the stack makes peek throw EmptyStackException.
                while ((c != '(')) {
                    c = s.peek().charAt(0);
                    if (c != '(') {
                        postfix.append(s.peek());
                        postfix.append(" ");
                    }
                    s.pop();
                }
            } else {
                // A prefix operator (function, '!' or '~') has no left operand, so it pops nothing.
                while (!s.isEmpty() && !isFunction(c) && c != '!' && c != '~' && precedence(s.peek().charAt(0)) >= precedence(c)) {
                    postfix.append(s.pop());
                    postfix.append(" ");
                }
                // Prefix operators wait on the stack until something pops them, so "~2^2" becomes
                // "2 2 ^ ~": the power is applied first and the result is -4.
                s.push(token);
            }

        }

        // Operators left on the stack are emitted in last-in order.
        while (!s.isEmpty()) {
            postfix.append(s.pop());
            postfix.append(" ");
        }

        return postfix.toString().split(" ");

    }
    /**
     * angleMode 1 takes trig arguments as radians. Any other value converts them from degrees
     * first, so "30 s" gives about 0.5. Hyperbolic functions take no angle.
     */
    public String evaluate(String[] postfix, int angleMode) {
        Stack<Double> val = new Stack<>();
        double result = 0;

        for (String token : postfix) {
            char currentChar = token.charAt(0);
            double num;

            if (isPi(currentChar)) {
                val.push(Math.PI);
            } else if (isOperator(currentChar)) {
                // Every operator token pops one value. Function letters, '!' and '~' use only that
                // value, while + - * / ^ also take the value below it as their left operand; "2 3
                // 4 + *" gives 2*(3+4) = 14.0.
                double top = val.pop();
                switch (currentChar) {
                    case 's':
                        result = (angleMode == 1) ? Math.sin(top) : Math.sin(Math.toRadians(top));
                        break;
                    case 'c':
                        result = (angleMode == 1) ? Math.cos(top) : Math.cos(Math.toRadians(top));
                        break;
                    case 't':
                        result = (angleMode == 1) ? Math.tan(top) : Math.tan(Math.toRadians(top));
                        break;
                    case 'a':
                        result = Math.sinh(top);
                        break;
                    case 'b':
                        result = Math.cosh(top);
                        break;
                    case 'd':
                        result = Math.tanh(top);
                        break;
                    case 'j':
                        result = Math.log(top);
                        break;
                    case 'l':
                        result = Math.log10(top);
                        break;
                    case '@':
                        if (top >= 0) {
                            result = Math.sqrt(top);
                        } else {
                            hasError = true; // Ошибка
                        }
                        break;
                    case '!':
                        // The cast tests for a whole number: 5 gives 120, and 0 gives 1 because
                        // the loop does not run. Above 170 the double product becomes Infinity.
                        if (top >= 0 && (top == (int) top)) { // Проверка на неотрицательное целое число
                            result = 1;
                            for (int i = 1; i <= top; i++) {
                                result *= i;
                            }
                        } else {
                            hasError = true; // Ошибка
                        }
                        break;
                    case '~':
                        result = -top;
                        break;
                    case 'q':
                        if (top >= 0) {
                            result = Math.cbrt(top);
                        } else {
                            hasError = true; // Ошибка
                        }
                        break;
                    case 'f':
                        result = Math.abs(top);
                        break;
                    case 'p':
                        result = Math.exp(top);
                        break;

                    default:
                        break;
                }

                // Function letters reach this switch's default, so the value pushed for them is
                // the one computed in the first switch.
                if (!val.empty()) {
                    double nextTop = val.peek();
                    switch (currentChar) {
                        case '+':
                            result = nextTop + top;
                            val.pop();
                            break;
                        case '-':
                            result = nextTop - top;
                            val.pop();
                            break;
                        case '*':
                            result = nextTop * top;
                            val.pop();
                            break;
                        case '/':
                            if (top != 0) {
                                result = nextTop / top;
                            } else {
                                hasError = true; // Ошибка деления на ноль
                            }
                            val.pop();
                            break;
                        case '^':
                            result = Math.pow(nextTop, top);
                            val.pop();
                            break;
                        default:
                            break;
                    }
                }
                val.push(result);
            } else {
                // Any token that is neither π nor an operator must parse as a double, for example
                // "1.0E-4"; anything else throws NumberFormatException.
                num = Double.parseDouble(token);
                val.push(num);
            }
        }

        // The last value left on the stack is the answer.
        return formatValue(val.pop());
    }

    /**
     * Returns the normalized text split around each operator character, with digits, '.', 'E' and
     * π kept as operands; "2(3+4" gives [2, *, (, 3, +, 4, )]. Returns null instead of tokens for
     * input like "π2".
     */
    public String[] tokenize(String expression) {
        StringBuilder result = new StringBuilder();
        String line = normalizeExpression(expression);
        for (int i = 0; i < line.length(); i++) {
            char currentChar = line.charAt(i);

            // Проверка на 'π' перед операндом
            if (i < line.length() - 1 && isPi(currentChar) && !isOperator(line.charAt(i + 1))) {
                hasError = true;
                return null;
            }

            // The '-' of an exponent such as 1.0E-4 stays in its number.
            if (!isOperator(currentChar) || currentChar == '-' && i > 0 && line.charAt(i - 1) == 'E') {
                result.append(currentChar); // Добавляем операнд сразу
            } else {
                result.append(" ");
                result.append(currentChar); // Добавляем текущий символ
                result.append(" ");
            }
        }

        // The spaces added around operators and any spaces from the input are collapsed before
        // splitting, so "2 + 3" gives three tokens.
        return result.toString().trim().replaceAll("\\s+", " ").split(" ");
    }
}
