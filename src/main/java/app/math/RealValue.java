/*
 * Holds a calculator value in one of three forms: an exact reduced fraction, an exact fraction
 * times pi, or a SeriesBase approximation. Each arithmetic or function method first tries to keep
 * an exact form, using fraction arithmetic, a table of special angles, perfect roots and powers,
 * and powers of ten. When none applies, it converts operands through the lazily cached series()
 * and delegates to SeriesBase or a Transform. Inputs outside a domain or beyond the size limits
 * raise Failure, and several limits are checked on rough estimates before the costly step. The
 * digit helpers at the end give the leading decimal exponent, the last nonzero digit and rounded
 * scaled integers of a value.
 */
package app.math;

import java.math.BigInteger;

/**
 * The value of an evaluated expression. It stays exact as long as it can: a rational num/den, or
 * a rational multiple of pi (so sin(30°), cos(π/3) or asin(0.5) in degrees come out exact).
 * Anything else is a SeriesBase that yields as many digits as asked for.
 *
 * <p>Domain and range problems are reported with Failure; NumberFormatter maps its kind to the
 * error string shown.</p>
 */
final class RealValue {
    /**
     * An inexact value smaller than 2^ZERO_BITS in magnitude counts as zero: it is shown as 0 and
     * dividing by it is a division by zero.
     */
    static final int ZERO_BITS = -10000;
    /**
     * Exact numerators and denominators are kept up to this many bits, beyond that the value
     * continues as a series.
     */
    static final int MAX_EXACT_BITS = 1 << 17;
    /**
     * Largest decimal exponent a result may have; 10^MAX_DECIMAL_EXPONENT and beyond overflow.
     */
    static final int MAX_DECIMAL_EXPONENT = 1000000;
    /**
     * Largest n for n!.
     */
    static final int MAX_FACTORIAL = 10000;

    /**
     * Tags stored in kind; num and den are only meaningful for the first two, and every
     * KIND_SERIES value keeps its approximation in series.
     */
    static final int KIND_RATIONAL = 0;
    static final int KIND_PI = 1;
    static final int KIND_SERIES = 2;

    private static final BigInteger BIG_180 = BigInteger.valueOf(180);
    private static final BigInteger BIG_100 = BigInteger.valueOf(100);

    /**
     * An evaluation problem; kind is one of the constants below.
     */
    static final class Failure extends RuntimeException {
        static final int SYNTAX = 1;
        static final int ZERO_DIVIDE = 2;
        static final int NAN = 3;
        static final int OVERFLOW = 4;

        final int kind;

        Failure(int kind) {
            super("evaluation failure " + kind);
            this.kind = kind;
        }
    }

    /**
     * Built through rational(), so they already have the normalized form 0/1 and 1/1 that the
     * equality checks in isExactZero and isExactlyOne rely on.
     */
    static final RealValue ZERO = rational(BigInteger.ZERO, BigInteger.ONE);
    static final RealValue ONE = rational(BigInteger.ONE, BigInteger.ONE);
    /**
     * Built with the constructor directly: num/den = 1/1 times pi, with the series computed on
     * first use.
     */
    static final RealValue PI = new RealValue(KIND_PI, BigInteger.ONE, BigInteger.ONE, null);

    /**
     * e, built when an evaluation asks for it: exp() already approximates, and an evaluation
     * interrupted inside this class's initializer would leave the class unusable.
     */
    static RealValue e() {
        return ofSeries(SeriesBase.SERIES_ONE.exp());
    }

    final int kind;
    /**
     * For KIND_RATIONAL the value is num/den, for KIND_PI it is num/den * pi; den > 0 and the
     * fraction is reduced. Both are null for KIND_SERIES.
     */
    final BigInteger num;
    final BigInteger den;
    /**
     * Set at construction for KIND_SERIES; for the exact kinds it stays null until series() first
     * fills it, and is then reused.
     */
    private SeriesBase series;

    private RealValue(int kind, BigInteger num, BigInteger den, SeriesBase series) {
        this.kind = kind;
        this.num = num;
        this.den = den;
        this.series = series;
    }

    static RealValue rational(BigInteger num, BigInteger den) {
        return fraction(KIND_RATIONAL, num, den);
    }

    static RealValue rational(long num) {
        return rational(BigInteger.valueOf(num), BigInteger.ONE);
    }

    static RealValue piTimes(BigInteger num, BigInteger den) {
        return fraction(KIND_PI, num, den);
    }

    static RealValue ofSeries(SeriesBase series) {
        return new RealValue(KIND_SERIES, null, null, series);
    }

    /**
     * Every exact value is created here, so every exact value satisfies den > 0, is fully reduced
     * and is no larger than MAX_EXACT_BITS. For example, (4, -6) becomes -2/3.
     */
    private static RealValue fraction(int kind, BigInteger num, BigInteger den) {
        if (den.signum() == 0) {
            throw new Failure(Failure.ZERO_DIVIDE);
        }
        if (den.signum() < 0) {
            num = num.negate();
            den = den.negate();
        }
        // Zero is always returned as KIND_RATIONAL, even when kind is KIND_PI, because isExactZero
        // only recognizes a rational zero.
        if (num.signum() == 0) {
            return new RealValue(KIND_RATIONAL, BigInteger.ZERO, BigInteger.ONE, null);
        }
        BigInteger gcd = num.gcd(den);
        if (!gcd.equals(BigInteger.ONE)) {
            num = num.divide(gcd);
            den = den.divide(gcd);
        }
        RealValue value = new RealValue(kind, num, den, null);
        // The object is built first because series() reads num and den to derive the approximation
        // that replaces it.
        if (num.bitLength() > MAX_EXACT_BITS || den.bitLength() > MAX_EXACT_BITS) {
            // Too large to carry exactly; continue with its series.
            return ofSeries(value.series());
        }
        return value;
    }

    boolean isRational() {
        return kind == KIND_RATIONAL;
    }

    boolean isExactZero() {
        return kind == KIND_RATIONAL && num.signum() == 0;
    }

    boolean isInteger() {
        return kind == KIND_RATIONAL && den.equals(BigInteger.ONE);
    }

    boolean isExactlyOne() {
        return kind == KIND_RATIONAL && num.equals(BigInteger.ONE) && den.equals(BigInteger.ONE);
    }

    /**
     * Synchronized so that concurrent callers fill the cache only once. For a pi multiple the
     * series is pi times num/den, for example 1/6 becomes SeriesBase.PI times 1/6.
     */
    synchronized SeriesBase series() {
        if (series == null) {
            SeriesBase fractionSeries = SeriesBase.valueOf(num);
            if (!den.equals(BigInteger.ONE)) {
                fractionSeries = fractionSeries.divide(SeriesBase.valueOf(den));
            }
            series = kind == KIND_PI ? SeriesBase.PI.multiply(fractionSeries) : fractionSeries;
        }
        return series;
    }

    /**
     * -1, 0 or 1. An inexact value below 2^ZERO_BITS gives 0.
     */
    int signum() {
        if (kind != KIND_SERIES) {
            return num.signum();
        }
        SeriesBase s = series();
        // A magnitude with no digit above 2^ZERO_BITS is reported as 0, so a tiny inexact result
        // behaves like zero in divide, sqrt and the other domain checks.
        if (s.precisionOf(ZERO_BITS) == Integer.MIN_VALUE) {
            return 0;
        }
        return s.signum(ZERO_BITS);
    }

    // region arithmetic

    RealValue negate() {
        // Goes back through fraction so the exact kind is kept. The sign moves to num because den
        // is already positive.
        if (kind != KIND_SERIES) {
            return fraction(kind, num.negate(), den);
        }
        return ofSeries(series().negate());
    }

    RealValue add(RealValue other) {
        // Returns the other operand object itself rather than a copy.
        if (isExactZero()) {
            return other;
        }
        if (other.isExactZero()) {
            return this;
        }
        // Adds exactly only when both are fractions or both are pi multiples: a/b + c/d = (ad +
        // cb)/bd. For example, 1/6 pi + 1/3 pi gives 9/18, reduced to 1/2 pi. A fraction plus a pi
        // multiple, or anything plus a series, is added as series.
        if (kind != KIND_SERIES && kind == other.kind) {
            return fraction(kind, num.multiply(other.den).add(other.num.multiply(den)),
                    den.multiply(other.den));
        }
        return ofSeries(series().add(other.series()));
    }

    RealValue subtract(RealValue other) {
        return add(other.negate());
    }

    RealValue multiply(RealValue other) {
        if (isExactZero() || other.isExactZero()) {
            return ZERO;
        }
        // A fraction times a fraction or a pi multiple keeps the other operand's kind, and the
        // next test covers a pi multiple times a fraction. Only pi times pi, or any series
        // operand, falls through to series multiplication.
        if (kind == KIND_RATIONAL && other.kind != KIND_SERIES) {
            return fraction(other.kind, num.multiply(other.num), den.multiply(other.den));
        }
        if (other.kind == KIND_RATIONAL && kind != KIND_SERIES) {
            return fraction(kind, num.multiply(other.num), den.multiply(other.den));
        }
        return ofSeries(series().multiply(other.series()));
    }

    RealValue divide(RealValue other) {
        // Uses the tolerant signum, so an inexact divisor below 2^ZERO_BITS is treated as a
        // division by zero, as ZERO_BITS documents.
        if (other.signum() == 0) {
            throw new Failure(Failure.ZERO_DIVIDE);
        }
        if (isExactZero()) {
            return ZERO;
        }
        if (other.kind == KIND_RATIONAL && kind != KIND_SERIES) {
            // Divides by c/d by multiplying by d/c. A negative c leaves den negative, and fraction
            // moves that sign back to num.
            return fraction(kind, num.multiply(other.den), den.multiply(other.num));
        }
        // The pi factors cancel, so (1/2 pi)/(1/4 pi) becomes the rational 2. A fraction divided
        // by a pi multiple has no exact form and goes to series.
        if (kind == KIND_PI && other.kind == KIND_PI) {
            return rational(num.multiply(other.den), den.multiply(other.num));
        }
        return ofSeries(series().divide(other.series()));
    }

    RealValue percent() {
        return divide(rational(BIG_100, BigInteger.ONE));
    }

    RealValue square() {
        return multiply(this);
    }

    // endregion

    // region functions

    RealValue sqrt() {
        // The tolerant signum also sends a tiny negative inexact value to ZERO rather than NAN.
        int sign = signum();
        if (sign < 0) {
            throw new Failure(Failure.NAN);
        }
        if (sign == 0) {
            return ZERO;
        }
        // Exact only when numerator and denominator are both perfect squares, for example 9/4
        // gives 3/2. Otherwise Transform.IDENTITY_L is applied to the series.
        if (kind == KIND_RATIONAL) {
            BigInteger numRoot = num.sqrt();
            BigInteger denRoot = den.sqrt();
            if (numRoot.multiply(numRoot).equals(num) && denRoot.multiply(denRoot).equals(den)) {
                return rational(numRoot, denRoot);
            }
        }
        return ofSeries(Transform.IDENTITY_L.apply(series()));
    }

    /**
     * n! for an integer 0 <= n <= MAX_FACTORIAL.
     */
    RealValue factorial() {
        if (!isInteger() || num.signum() < 0) {
            throw new Failure(Failure.NAN);
        }
        // Checked before intValue(), so the conversion below cannot truncate.
        if (num.compareTo(BigInteger.valueOf(MAX_FACTORIAL)) > 0) {
            throw new Failure(Failure.OVERFLOW);
        }
        int n = num.intValue();
        BigInteger result = BigInteger.ONE;
        for (int i = 2; i <= n; i++) {
            // Calls SeriesBase.checkAbort once every 256 factors, so a long product can be stopped
            // between multiplications.
            if ((i & 255) == 0) {
                SeriesBase.checkAbort();
            }
            result = result.multiply(BigInteger.valueOf(i));
        }
        return rational(result, BigInteger.ONE);
    }

    RealValue pow(RealValue exponent) {
        if (exponent.isExactZero()) {
            // x^0 = 1, including 0^0
            return ONE;
        }
        // An integer exponent takes the exact path in integerPow, for any base kind.
        if (exponent.isInteger()) {
            return integerPow(exponent.num);
        }
        int baseSign = signum();
        if (exponent.kind == KIND_RATIONAL) {
            BigInteger p = exponent.num;
            BigInteger q = exponent.den;
            if (baseSign == 0) {
                if (p.signum() < 0) {
                    throw new Failure(Failure.ZERO_DIVIDE);
                }
                return ZERO;
            }
            // At this point q > 1 because integer exponents were handled above. A negative base is
            // allowed only for an odd root. For example, (-4)^(1/2) raises NAN, while (-8)^(2/3)
            // takes the root of 8, giving 2, then squares it to 4. The sign is restored only for
            // odd p.
            boolean oddRoot = q.testBit(0);
            if (baseSign < 0 && !oddRoot) {
                throw new Failure(Failure.NAN);
            }
            RealValue magnitude = baseSign < 0 ? negate() : this;
            RealValue root = magnitude.exactRoot(q);
            // The series fallback computes exp(y ln|x|) through RealValue.exp, so
            // checkExpMagnitude also rejects results that are too large.
            RealValue result = root != null ? root.integerPow(p)
                    : ofSeries(magnitude.series().ln().multiply(exponent.series())).exp();
            // (-8)^(1/3) = -2: an odd root of a negative number keeps the sign when p is odd.
            return baseSign < 0 && p.testBit(0) ? result.negate() : result;
        }
        int exponentSign = exponent.signum();
        if (baseSign == 0) {
            if (exponentSign < 0) {
                throw new Failure(Failure.ZERO_DIVIDE);
            }
            return ZERO;
        }
        if (baseSign < 0) {
            throw new Failure(Failure.NAN);
        }
        // Avoids a series ln for an exact base of 1, so 1 raised to an irrational power is exactly
        // 1.
        if (isExactlyOne()) {
            return ONE;
        }
        return ofSeries(series().ln().multiply(exponent.series())).exp();
    }

    /**
     * Works for every kind. A negative exponent computes 1/x^|n| recursively, and a zero base
     * raises ZERO_DIVIDE first.
     */
    private RealValue integerPow(BigInteger exponent) {
        if (exponent.signum() < 0) {
            if (signum() == 0) {
                throw new Failure(Failure.ZERO_DIVIDE);
            }
            return ONE.divide(integerPow(exponent.negate()));
        }
        if (exponent.signum() == 0) {
            return ONE;
        }
        if (kind == KIND_RATIONAL) {
            // Handles bases 0, 1 and -1 without arithmetic: -1 keeps its sign for an odd exponent,
            // 0 stays 0, and every other case gives 1.
            if (num.signum() == 0 || num.abs().equals(BigInteger.ONE) && den.equals(BigInteger.ONE)) {
                return num.signum() < 0 && exponent.testBit(0) ? this : num.signum() == 0 ? ZERO : ONE;
            }
            long bits = Math.max(num.bitLength(), den.bitLength());
            // Exact only while the estimated result size, the larger bit length times n, stays
            // within MAX_EXACT_BITS. For example, 3^1000 needs about 2 * 1000 bits and stays
            // exact. 2^4000000 goes on to the size check and then to the series path.
            if (exponent.bitLength() < 32 && bits * exponent.longValue() <= MAX_EXACT_BITS) {
                int e = exponent.intValue();
                return rational(num.pow(e), den.pow(e));
            }
        }
        // Too large for an exact result: square and multiply the series. A result this large
        // overflows unless the base is very close to 1.
        checkExponentMagnitude(exponent);
        SeriesBase base = series();
        SeriesBase result = null;
        SeriesBase square = base;
        // Binary square and multiply over the exponent bits. For n = 5 (binary 101), result takes
        // x at bit 0 and then x times x^4 at bit 2. The last squaring is skipped because no higher
        // bit would use it. result is never null at the end because n > 0 has at least one set
        // bit.
        for (int i = 0; i < exponent.bitLength(); i++) {
            if (exponent.testBit(i)) {
                result = result == null ? square : result.multiply(square);
            }
            if (i + 1 < exponent.bitLength()) {
                square = square.multiply(square);
            }
        }
        return ofSeries(result);
    }

    /**
     * Rejects x^n whose magnitude is beyond MAX_DECIMAL_EXPONENT, estimated from the binary size
     * of x, before any series is built.
     */
    private void checkExponentMagnitude(BigInteger exponent) {
        SeriesBase s = series();
        int msd = s.precisionOf(ZERO_BITS);
        if (msd == Integer.MIN_VALUE) {
            return;
        }
        // log2|x| from 60 significant bits, then log10|x^n| = n * log2|x| * log10(2).
        BigInteger approx = s.getScaled(msd - 60).abs();
        int shift = Math.max(0, approx.bitLength() - 62);
        double log2 = Math.log(approx.shiftRight(shift).doubleValue()) / Math.log(2) + shift + msd - 60;
        // 0.30103 is log10(2). Only |x| > 1 is tested, so powers of bases below 1 are never
        // rejected here. Example: x = 2 and n = 4,000,000 gives about 1.2 million decimal digits,
        // which is over MAX_DECIMAL_EXPONENT and raises OVERFLOW.
        if (log2 > 0 && log2 * 0.3010299956639812 * exponent.doubleValue() > MAX_DECIMAL_EXPONENT) {
            throw new Failure(Failure.OVERFLOW);
        }
    }

    /**
     * The exact q-th root of a nonnegative rational, or null when it is not rational.
     */
    private RealValue exactRoot(BigInteger q) {
        // Pi multiples, series values and q of 1024 or more get no exact root, and the caller
        // falls back to the ln/exp series.
        if (kind != KIND_RATIONAL || q.bitLength() > 10) {
            return null;
        }
        int n = q.intValue();
        BigInteger numRoot = integerRoot(num, n);
        BigInteger denRoot = integerRoot(den, n);
        if (numRoot == null || denRoot == null) {
            return null;
        }
        return rational(numRoot, denRoot);
    }

    private static BigInteger integerRoot(BigInteger value, int n) {
        if (value.signum() == 0) {
            return value;
        }
        // Newton's method from a double estimate, then an exact check.
        double estimate = Math.pow(value.doubleValue(), 1.0 / n);
        // When value is too large for a double, the estimate is made from value shifted right by a
        // multiple of n bits, then scaled back by 2^shift.
        if (Double.isInfinite(estimate) || Double.isNaN(estimate)) {
            int shift = value.bitLength() / n;
            estimate = Math.pow(value.shiftRight(shift * n).doubleValue(), 1.0 / n) * Math.pow(2, shift);
            if (Double.isInfinite(estimate)) {
                return null;
            }
        }
        BigInteger guess = new java.math.BigDecimal(Math.floor(estimate)).toBigInteger();
        // The window guess-1 to guess+2 allows for floating-point error in the estimate. For
        // example, the cube root of 27 may come out as 2.999..., floor gives 2, and the scan still
        // reaches 3. The loop stops early once candidate^n passes value.
        for (BigInteger candidate = guess.subtract(BigInteger.ONE).max(BigInteger.ZERO);
                candidate.compareTo(guess.add(BigInteger.TWO)) <= 0; candidate = candidate.add(BigInteger.ONE)) {
            int cmp = candidate.pow(n).compareTo(value);
            if (cmp == 0) {
                return candidate;
            }
            if (cmp > 0) {
                break;
            }
        }
        return null;
    }

    RealValue exp() {
        if (isExactZero()) {
            return ONE;
        }
        checkExpMagnitude(this);
        return ofSeries(Transform.IDENTITY_D.apply(series()));
    }

    /**
     * e^x for x beyond about 2.3 million (10^MAX_DECIMAL_EXPONENT) overflows; checked on a rough
     * value of x.
     */
    private static void checkExpMagnitude(RealValue x) {
        // The bound is 1,000,000 * 2.3026 + 10 = 2,302,610, where 2.3026 is roughly ln 10. Only
        // large positive x are rejected; a very negative x is not checked here.
        BigInteger rough = x.series().getScaled(0);
        if (rough.compareTo(BigInteger.valueOf((long) (MAX_DECIMAL_EXPONENT * 2.3026) + 10)) > 0) {
            throw new Failure(Failure.OVERFLOW);
        }
    }

    RealValue ln() {
        if (signum() <= 0) {
            throw new Failure(Failure.NAN);
        }
        if (isExactlyOne()) {
            return ZERO;
        }
        return ofSeries(Transform.IDENTITY_E.apply(series()));
    }

    RealValue log10() {
        if (signum() <= 0) {
            throw new Failure(Failure.NAN);
        }
        // Reaching this point means the value is positive, so powerOfTen never sees a minus sign.
        if (kind == KIND_RATIONAL) {
            // Exact for powers of ten: log(1000) = 3, log(0.01) = -2.
            if (den.equals(BigInteger.ONE)) {
                int power = powerOfTen(num);
                if (power >= 0) {
                    return rational(power);
                }
            } else if (num.equals(BigInteger.ONE)) {
                int power = powerOfTen(den);
                if (power >= 0) {
                    return rational(-power);
                }
            }
        }
        return ofSeries(Transform.IDENTITY_M.apply(series()));
    }

    /**
     * Returns the number of zeros after a leading 1, for example "1000" gives 3, or -1 when the
     * digits have any other pattern.
     */
    private static int powerOfTen(BigInteger n) {
        String digits = n.toString();
        if (digits.charAt(0) != '1') {
            return -1;
        }
        for (int i = 1; i < digits.length(); i++) {
            if (digits.charAt(i) != '0') {
                return -1;
            }
        }
        return digits.length() - 1;
    }

    RealValue pow10() {
        // Goes through pow, so an integer x gives an exact result, for example 10^3 becomes
        // integerPow and returns 1000.
        return rational(10).pow(this);
    }

    private RealValue toRadians(boolean degrees) {
        if (!degrees) {
            return this;
        }
        if (kind == KIND_RATIONAL) {
            // Degrees of a fraction become an exact pi multiple: 30 becomes 30/180, reduced to 1/6
            // pi. A degree value that is itself a pi multiple, or a series, goes through series
            // arithmetic.
            return piTimes(num, den.multiply(BIG_180));
        }
        return ofSeries(series().multiply(SeriesBase.PI).divide(SeriesBase.valueOf(180)));
    }

    private static RealValue fromRadians(RealValue radians, boolean degrees) {
        if (!degrees) {
            return radians;
        }
        if (radians.kind == KIND_PI) {
            // The inverse of toRadians for exact results: 1/6 pi gives 30 degrees.
            return rational(radians.num.multiply(BIG_180), radians.den);
        }
        if (radians.isExactZero()) {
            return ZERO;
        }
        return ofSeries(radians.series().multiply(SeriesBase.valueOf(180)).divide(SeriesBase.PI));
    }

    /**
     * For x = r*pi, r reduced into [0, 2) as (numerator, denominator) over 12ths when it is a
     * multiple of 1/12, otherwise -1.
     */
    private static int twelfthsOfPi(RealValue radians) {
        if (radians.isExactZero()) {
            return 0;
        }
        if (radians.kind != KIND_PI) {
            return -1;
        }
        BigInteger twelve = BigInteger.valueOf(12);
        // Returns 12r modulo 24 when 12r is an integer. BigInteger.mod is never negative, so -1/2
        // pi gives -6 mod 24 = 18, the same as 3/2 pi. A rational nonzero value or a series
        // returns -1.
        BigInteger[] qr = radians.num.multiply(twelve).divideAndRemainder(radians.den);
        if (qr[1].signum() != 0) {
            return -1;
        }
        return qr[0].mod(BigInteger.valueOf(24)).intValue();
    }

    RealValue sin(boolean degrees) {
        RealValue radians = toRadians(degrees);
        int twelfths = twelfthsOfPi(radians);
        // Only angles with a rational sine are listed: 2 twelfths (pi/6) gives 1/2, and sin(-90
        // degrees) arrives as 18 and gives -1. Angles such as 4 twelfths (pi/3), whose sine is
        // irrational, go to Transform.IDENTITY_F.
        switch (twelfths) {
            case 0: case 12: return ZERO;
            case 2: case 10: return rational(BigInteger.ONE, BigInteger.TWO);
            case 6: return ONE;
            case 14: case 22: return rational(BigInteger.ONE.negate(), BigInteger.TWO);
            case 18: return rational(-1);
            default:
                return ofSeries(Transform.IDENTITY_F.apply(radians.series()));
        }
    }

    RealValue cos(boolean degrees) {
        RealValue radians = toRadians(degrees);
        int twelfths = twelfthsOfPi(radians);
        // Cases follow the same twelfths table as sin: 4 twelfths (pi/3) and 20 twelfths give 1/2,
        // and 6 or 18 give an exact zero.
        switch (twelfths) {
            case 0: return ONE;
            case 4: case 20: return rational(BigInteger.ONE, BigInteger.TWO);
            case 6: case 18: return ZERO;
            case 8: case 16: return rational(BigInteger.ONE.negate(), BigInteger.TWO);
            case 12: return rational(-1);
            default:
                return ofSeries(Transform.IDENTITY_G.apply(radians.series()));
        }
    }

    RealValue tan(boolean degrees) {
        RealValue radians = toRadians(degrees);
        int twelfths = twelfthsOfPi(radians);
        // 6 and 18 twelfths are odd multiples of pi/2, where there is no value. The series cosine
        // test covers only non-exact angles, because an exact multiple of pi/12 that reaches
        // default has a nonzero cosine.
        switch (twelfths) {
            case 0: case 12: return ZERO;
            case 3: case 15: return ONE;
            case 9: case 21: return rational(-1);
            case 6: case 18: throw new Failure(Failure.NAN);
            default:
                if (twelfths < 0 && ofSeries(radians.series().cos()).signum() == 0) {
                    throw new Failure(Failure.NAN);
                }
                return ofSeries(Transform.IDENTITY_H.apply(radians.series()));
        }
    }

    /**
     * Compares |x| with 1: -1 below, 0 equal (or within 2^ZERO_BITS when inexact), 1 above.
     */
    private int compareAbsToOne() {
        if (kind == KIND_RATIONAL) {
            // Compares |num| with den, which is exact because den > 0.
            return num.abs().compareTo(den);
        }
        RealValue abs = signum() < 0 ? negate() : this;
        return abs.subtract(ONE).signum();
    }

    /**
     * Exact results for the arguments 0, ±1/2 and ±1, as twelfths of pi; otherwise null.
     */
    private static BigInteger halfStep(RealValue x) {
        if (x.kind != KIND_RATIONAL) {
            return null;
        }
        // Returns 2x when it is an integer. Because the fraction is reduced, that holds only for
        // den 1 or 2. Callers reject |x| > 1 first, so the result lies between -2 and 2 and
        // indexes the five-entry tables safely.
        BigInteger twice = x.num.multiply(BigInteger.TWO);
        if (twice.mod(x.den).signum() != 0) {
            return null;
        }
        return twice.divide(x.den); // -2, -1, 0, 1 or 2 for |x| <= 1
    }

    RealValue asin(boolean degrees) {
        int cmp = compareAbsToOne();
        if (cmp > 0) {
            throw new Failure(Failure.NAN);
        }
        BigInteger halves = halfStep(this);
        RealValue radians;
        if (halves != null) {
            // asin(k/2) for k = -2..2 is -1/2, -1/6, 0, 1/6, 1/2 of pi
            int k = halves.intValue();
            int[] sixths = {-3, -1, 0, 1, 3};
            radians = piTimes(BigInteger.valueOf(sixths[k + 2]), BigInteger.valueOf(6));
        } else if (cmp == 0) {
            // Reached only for an inexact value within 2^ZERO_BITS of ±1, which is mapped to ±pi/2
            // using its sign.
            radians = piTimes(BigInteger.valueOf(signum()), BigInteger.TWO);
        } else {
            radians = ofSeries(Transform.IDENTITY_I.apply(series()));
        }
        return fromRadians(radians, degrees);
    }

    RealValue acos(boolean degrees) {
        int cmp = compareAbsToOne();
        if (cmp > 0) {
            throw new Failure(Failure.NAN);
        }
        BigInteger halves = halfStep(this);
        RealValue radians;
        if (halves != null) {
            // acos(k/2) for k = -2..2 is 1, 2/3, 1/2, 1/3, 0 of pi
            int k = halves.intValue();
            int[] sixths = {6, 4, 3, 2, 0};
            radians = piTimes(BigInteger.valueOf(sixths[k + 2]), BigInteger.valueOf(6));
        } else if (cmp == 0) {
            // Inexact values within tolerance of 1 map to 0, and those near -1 map to pi.
            radians = signum() > 0 ? ZERO : PI;
        } else {
            radians = ofSeries(Transform.IDENTITY_J.apply(series()));
        }
        return fromRadians(radians, degrees);
    }

    RealValue atan(boolean degrees) {
        RealValue radians;
        if (isExactZero()) {
            radians = ZERO;
        } else if (kind == KIND_RATIONAL && num.abs().equals(den)) {
            radians = piTimes(BigInteger.valueOf(num.signum()), BigInteger.valueOf(4));
        } else {
            radians = ofSeries(Transform.IDENTITY_K.apply(series()));
        }
        return fromRadians(radians, degrees);
    }

    // endregion

    // region digits

    /**
     * The decimal exponent of the leading digit, 10^e <= |x| < 10^(e+1) (for an inexact value, of
     * x rounded to about 20 digits), or Integer.MIN_VALUE for zero.
     */
    int decimalMsd() {
        if (kind == KIND_RATIONAL) {
            if (num.signum() == 0) {
                return Integer.MIN_VALUE;
            }
            BigInteger absNum = num.abs();
            // Starts from the bit-length difference times log10(2) and then corrects by whole
            // steps. For 1000/1, (10 - 1) * 0.30103 floors to 2; the first loop raises e to 3
            // since 1000 >= 10^3, and the second loop leaves it there.
            int e = (int) Math.floor((absNum.bitLength() - den.bitLength()) * 0.3010299956639812);
            while (compareWithPowerOfTen(absNum, den, e + 1) >= 0) {
                e++;
            }
            while (compareWithPowerOfTen(absNum, den, e) < 0) {
                e--;
            }
            return e;
        }
        SeriesBase s = series();
        int binaryMsd = s.precisionOf(ZERO_BITS);
        if (binaryMsd == Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        }
        // Rejects values whose binary magnitude is beyond four million bits in either direction
        // before any decimal digits are produced.
        if (Math.abs(binaryMsd) > MAX_DECIMAL_EXPONENT * 4) {
            throw new Failure(Failure.OVERFLOW);
        }
        int estimate = (int) Math.floor((binaryMsd - 1) * 0.3010299956639812);
        // Scales so that about 20 digits are produced and the exponent can be read from the digit
        // count. For example, if x * 10^18 has 21 digits, x lies in [100, 1000) and the result is
        // 21 - 1 - 18 = 2.
        int p = 20 - estimate;
        BigInteger scaled = s.scaledDecimal(p).abs();
        if (scaled.signum() == 0) {
            return Integer.MIN_VALUE;
        }
        return scaled.toString().length() - 1 - p;
    }

    /**
     * Compares num/den with 10^e.
     */
    private static int compareWithPowerOfTen(BigInteger num, BigInteger den, int e) {
        if (e >= 0) {
            return num.compareTo(den.multiply(BigInteger.TEN.pow(e)));
        }
        return num.multiply(BigInteger.TEN.pow(-e)).compareTo(den);
    }

    /**
     * For a rational with a terminating decimal expansion, the position of its last nonzero digit
     * counted after the decimal point (negative for trailing zeros of an integer: 1200 gives -2,
     * 0.125 gives 3); Integer.MAX_VALUE when the digits never end or are not known to.
     */
    int lsd() {
        if (kind != KIND_RATIONAL) {
            return Integer.MAX_VALUE;
        }
        if (num.signum() == 0) {
            // Exact zero returns Integer.MIN_VALUE, not MAX_VALUE.
            return Integer.MIN_VALUE;
        }
        // Removes the factors 2 and 5 from den. Any other factor left over means the decimal
        // expansion never ends.
        BigInteger d = den;
        int twos = d.getLowestSetBit();
        d = d.shiftRight(twos);
        int fives = 0;
        BigInteger five = BigInteger.valueOf(5);
        while (true) {
            BigInteger[] qr = d.divideAndRemainder(five);
            if (qr[1].signum() != 0) {
                break;
            }
            d = qr[0];
            fives++;
        }
        if (!d.equals(BigInteger.ONE)) {
            return Integer.MAX_VALUE;
        }
        int places = Math.max(twos, fives);
        // num/den * 10^places is an integer; its trailing zeros move the last digit left.
        BigInteger scaled = num.abs().multiply(BigInteger.TEN.pow(places)).divide(den);
        int zeros = 0;
        while (true) {
            BigInteger[] qr = scaled.divideAndRemainder(BigInteger.TEN);
            if (qr[1].signum() != 0) {
                break;
            }
            scaled = qr[0];
            zeros++;
        }
        return places - zeros;
    }

    /**
     * round(x * 10^p), exact (halves away from zero) for rationals, within one unit otherwise.
     */
    BigInteger scaledDecimal(int p) {
        if (kind == KIND_RATIONAL) {
            BigInteger n = num;
            BigInteger d = den;
            // A negative p scales the denominator instead, so n/d is always x * 10^p with integer
            // parts, which is then passed to divideRounded.
            if (p >= 0) {
                n = n.multiply(BigInteger.TEN.pow(p));
            } else {
                d = d.multiply(BigInteger.TEN.pow(-p));
            }
            return SeriesBase.divideRounded(n, d);
        }
        return series().scaledDecimal(p);
    }

    // endregion
}
