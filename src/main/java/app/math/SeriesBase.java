/*
 * Builds lazy expression trees over real numbers: the factories and operations wrap their operands
 * in node subclasses, and each node's computeSqrt asks its children for slightly finer
 * approximations and combines them with BigInteger arithmetic. Every request goes through
 * getScaled. getScaled checks the precision and the interrupt flag, and it keeps one cached
 * approximation per node, which also serves coarser requests by shifting. msd, precisionOf and
 * msdOfNonZero find the leading bit, so multiplication and inversion can size their child
 * requests. The transcendental functions reduce their argument with identities until one of the
 * Prescaled series converges quickly. PI, HALF_PI and LN2 are shared nodes, so their caches grow
 * across every expression that uses them.
 */
package app.math;

import java.math.BigInteger;

/**
 * A real number known only through approximations (a constructive real). getScaled(n) returns an
 * integer a with |a * 2^n - x| < 2^n, so a smaller n asks for more bits. Subclasses compute one
 * approximation in computeSqrt(n); getScaled caches the most precise one computed so far and
 * derives coarser ones from it by shifting.
 *
 * <p>Operations build new SeriesBase objects that ask their operands for just enough bits, so an
 * expression can later be shown to any number of digits. Evaluation stops with AbortedException
 * when the evaluating thread is interrupted, and with PrecisionOverflowException when a precision
 * no int can hold is asked for.</p>
 */
public abstract class SeriesBase {
    /**
     * ZERO and ONE are shared BigInteger constants. exp compares its rough approximation against
     * TWO and MINUS_TWO, and cos compares against TWO; both rough values are counted in coarse
     * binary units.
     */
    public static final BigInteger ZERO = BigInteger.ZERO;
    public static final BigInteger ONE = BigInteger.ONE;
    static final BigInteger TWO = BigInteger.valueOf(2);
    static final BigInteger MINUS_TWO = BigInteger.valueOf(-2);

    /**
     * True once cachedValue holds the approximation at cachedPrecision.
     */
    public boolean hasCache;
    /**
     * This is the precision of cachedValue. getScaled answers any request at this precision or
     * coarser from it, and it replaces both fields only when a finer request arrives, so
     * cachedPrecision only ever decreases. Both fields are read and written under this object's
     * lock.
     */
    public int cachedPrecision;
    public BigInteger cachedValue;

    /**
     * Thrown from inside an approximation when the evaluating thread was interrupted.
     */
    public static class AbortedException extends RuntimeException {
        public AbortedException() {
            super("evaluation aborted");
        }
    }

    /**
     * Thrown when a precision outside the range an approximation can be asked for is needed,
     * which happens for numbers too large or too small to handle.
     */
    public static class PrecisionOverflowException extends ArithmeticException {
        public PrecisionOverflowException() {
            super("precision overflow");
        }
    }

    /**
     * Computes one approximation scaled by 2^-precision: an integer a with
     * |a * 2^precision - x| < 2^precision. Only getScaled calls it.
     */
    public abstract BigInteger computeSqrt(int precision);

    /**
     * Multiplies k by 2^n, rounding to nearest when n is negative.
     */
    public static BigInteger shiftScaled(BigInteger k, int n) {
        if (n >= 0) {
            return k.shiftLeft(n);
        }
        // For negative n it shifts one bit less, adds one and then drops the last bit, so halves
        // round upward. For example, k = 5 and n = -1 give (5 + 1) >> 1 = 3, while k = -5 gives
        // (-5 + 1) >> 1 = -2.
        BigInteger adjusted = scaled(k, n + 1).add(ONE);
        return adjusted.shiftRight(1);
    }

    /**
     * Multiplies k by 2^n, truncating towards minus infinity when n is negative.
     */
    public static BigInteger scaled(BigInteger k, int n) {
        if (n == 0) {
            return k;
        }
        // BigInteger.shiftRight rounds towards minus infinity, so k = -5 with n = -1 gives -3, not
        // -2.
        if (n < 0) {
            return k.shiftRight(-n);
        }
        return k.shiftLeft(n);
    }

    /**
     * Stops at precisions an int cannot carry through the arithmetic below, and when the thread
     * running the evaluation was interrupted. Example: n = -2^29 throws.
     */
    public void checkPrecision(int n) {
        // n >> 28 and n >> 29 agree only when n >> 28 is 0 or -1, which means -2^28 <= n < 2^28.
        // As a result, adding or doubling two checked precisions stays within int range. For n =
        // 2^28, high is 1 and highShifted is 0, so it throws.
        int high = n >> 28;
        int highShifted = n >> 29;
        if ((high ^ highShifted) != 0) {
            throw new PrecisionOverflowException();
        }
        checkAbort();
    }

    /**
     * isInterrupted reads the flag without clearing it, so every later check in the same
     * evaluation also aborts.
     */
    static void checkAbort() {
        if (Thread.currentThread().isInterrupted()) {
            throw new AbortedException();
        }
    }

    /**
     * A request at the cached precision or coarser is only a shift: with a cache at -20, a request
     * at -10 returns shiftScaled(cachedValue, -10). A finer request runs computeSqrt and replaces
     * the cache. Because the method is synchronized, concurrent callers on one node never compute
     * twice at once.
     */
    public synchronized BigInteger getScaled(int n) {
        checkPrecision(n);
        if (hasCache && n >= cachedPrecision) {
            return shiftScaled(cachedValue, cachedPrecision - n);
        }
        BigInteger result = computeSqrt(n);
        cachedPrecision = n;
        cachedValue = result;
        hasCache = true;
        return result;
    }

    /**
     * Position of the most significant bit from the cached approximation, which must be larger
     * than 1 in magnitude: 2^(msd-1) < |x| < 2^(msd+1).
     */
    synchronized int knownMsd() {
        // Uses the bit length of |cachedValue|. For example, cachedPrecision = -4 and cachedValue
        // = 40 (six bits) give -4 + 6 - 1 = 1, and indeed 2^0 < 2.5 < 2^2. msd checks the
        // magnitude condition before calling this.
        int length = cachedValue.signum() >= 0 ? cachedValue.bitLength()
                : cachedValue.negate().bitLength();
        return cachedPrecision + length - 1;
    }

    /**
     * The msd if |x| is at least about 2^n, otherwise Integer.MIN_VALUE.
     */
    synchronized int msd(int n) {
        // A cached value of magnitude 1 or less says nothing about the leading bit, so an
        // approximation at n - 1 is requested. If the cache is already finer than n - 1, getScaled
        // only reshifts it. If the result is still at most 1, then |x| < 2^n.
        if (!hasCache || cachedValue.abs().compareTo(ONE) <= 0) {
            getScaled(n - 1);
            if (cachedValue.abs().compareTo(ONE) <= 0) {
                return Integer.MIN_VALUE;
            }
        }
        return knownMsd();
    }

    /**
     * The position of the most significant bit, found by asking for more and more bits down to
     * precision n. Returns Integer.MIN_VALUE (which is below n) when |x| is smaller than about
     * 2^n, so a zero value stops there instead of being refined forever.
     */
    public int precisionOf(int n) {
        int prec = 0;
        // Precisions step through 0, -16, -40, -76, -130 and so on, each about 1.5 times finer, so
        // a large value is found with cheap coarse requests. The loop stops within 30 bits of n,
        // and the final request is made at n itself. For n = -100 it asks at 0, -16 and -40, then
        // at -100.
        for (; prec > n + 30; prec = (prec * 3) / 2 - 16) {
            int msd = msd(prec);
            if (msd != Integer.MIN_VALUE) {
                return msd;
            }
            // Each step is checked so that an interrupted thread stops the search between
            // requests.
            checkPrecision(prec);
        }
        return msd(n);
    }

    /**
     * The msd of a value known to be nonzero; keeps refining until it is found or the evaluation
     * is stopped.
     */
    int msdOfNonZero() {
        // The search depth doubles each round (-64, -128, -256 and so on). checkPrecision(n * 2)
        // throws once the next depth would reach -2^29, so a value that is really zero ends in
        // PrecisionOverflowException or an abort instead of looping forever.
        for (int n = -64; ; n *= 2) {
            int msd = precisionOf(n);
            if (msd != Integer.MIN_VALUE) {
                return msd;
            }
            checkPrecision(n * 2);
        }
    }

    /**
     * Sign of x if |x| is at least 2^a; 0 means |x| < 2^a (x may still be nonzero).
     */
    public int signum(int a) {
        // Any cached nonzero approximation gives the sign without new work, whatever a is. The
        // lock covers only this cache read, and getScaled takes the lock again itself.
        synchronized (this) {
            if (hasCache) {
                int quick = cachedValue.signum();
                if (quick != 0) {
                    return quick;
                }
            }
        }
        // An approximation at a - 1 that is zero means |x| < 2^(a-1). A nonzero one has the sign
        // of x, because its error is smaller than its unit.
        return getScaled(a - 1).signum();
    }

    /**
     * round(x * 10^p), within one unit. Works for negative p too.
     */
    public BigInteger scaledDecimal(int p) {
        // Binary precision fine enough that 10^p * 2^q is at most 1/16.
        int q = -(int) Math.ceil(p * 3.321928094887362) - 4;
        // Worked case p = 2: ceil(2 * 3.32...) = 7, so q = -11. approx then counts 2048ths with an
        // error under one, and round(approx * 100 / 2048) stays within one unit of x * 100, since
        // 100/2048 is below 1/16.
        BigInteger approx = getScaled(q);
        BigInteger numerator = approx;
        BigInteger denominator = ONE;
        // Positive powers of ten and two go into the numerator and negative ones into the
        // denominator, so everything stays an integer until the single rounded division. For p =
        // -1, q = -1, numerator = approx and denominator = 10 * 2 = 20.
        if (p >= 0) {
            numerator = numerator.multiply(BigInteger.TEN.pow(p));
        } else {
            denominator = BigInteger.TEN.pow(-p);
        }
        if (q >= 0) {
            numerator = numerator.shiftLeft(q);
        } else {
            denominator = denominator.shiftLeft(-q);
        }
        return divideRounded(numerator, denominator);
    }

    /**
     * Rounds halves away from zero. For 7/2 the quotient is 3 and the remainder 1; twice the
     * remainder equals 2, so the result is 4. For -7/2 the quotient is -3, and because the signs
     * differ the result is -4. The denominator must be nonzero.
     */
    static BigInteger divideRounded(BigInteger numerator, BigInteger denominator) {
        BigInteger[] qr = numerator.divideAndRemainder(denominator);
        BigInteger twiceRemainder = qr[1].abs().shiftLeft(1);
        if (twiceRemainder.compareTo(denominator.abs()) >= 0) {
            return numerator.signum() * denominator.signum() >= 0 ? qr[0].add(ONE) : qr[0].subtract(ONE);
        }
        return qr[0];
    }

    /**
     * Returns ceil(log2(|n| + 1)), the bit count of |n|: n = 8 gives ceil(log2 9) = 4, and n = 0
     * gives 0. The series nodes apply it to twice their iteration count to size their guard bits.
     */
    static int boundLog2(int n) {
        int abs = Math.abs(n);
        return (int) Math.ceil(Math.log(abs + 1.0) / Math.log(2.0));
    }

    // region factories and operations

    public static SeriesBase valueOf(BigInteger n) {
        return new IntSeries(n);
    }

    public static SeriesBase valueOf(long n) {
        return valueOf(BigInteger.valueOf(n));
    }

    public SeriesBase add(SeriesBase other) {
        // Building a node computes nothing. Operands are asked for approximations only when the
        // new node is itself evaluated.
        return new AddSeries(this, other);
    }

    public SeriesBase subtract(SeriesBase other) {
        return new AddSeries(this, other.negate());
    }

    public SeriesBase negate() {
        return new NegSeries(this);
    }

    public SeriesBase multiply(SeriesBase other) {
        return new MultSeries(this, other);
    }

    /**
     * 1/x. The caller must know x is nonzero; otherwise the result never finishes refining and
     * only an abort stops it.
     */
    public SeriesBase inverse() {
        return new InvSeries(this);
    }

    public SeriesBase divide(SeriesBase other) {
        return multiply(other.inverse());
    }

    /**
     * x * 2^n.
     */
    public SeriesBase shiftLeft(int n) {
        // n is checked here because ShiftSeries adds it to every precision it forwards.
        checkPrecision(n);
        return new ShiftSeries(this, n);
    }

    /**
     * x * 2^-n.
     */
    public SeriesBase shiftRight(int n) {
        checkPrecision(n);
        return new ShiftSeries(this, -n);
    }

    public SeriesBase sqrt() {
        return new SqrtCalculator(this);
    }

    public SeriesBase exp() {
        // rough counts 1024ths, so halving repeats until |x| is about 2/1024 or less, and each
        // halving adds one squaring. For example, x = 1 gives rough 1024 and nine halvings, ending
        // at 1/512, where rough is 2.
        final int lowPrec = -10;
        BigInteger rough = getScaled(lowPrec);
        // Halve the argument until the series converges fast, then square back.
        if (rough.compareTo(TWO) > 0 || rough.compareTo(MINUS_TWO) < 0) {
            SeriesBase half = shiftRight(1).exp();
            return half.multiply(half);
        }
        return new PrescaledExp(this);
    }

    /**
     * Natural log of a positive x. The caller checks x > 0.
     */
    public SeriesBase ln() {
        final int lowPrec = -4;
        BigInteger rough = getScaled(lowPrec); // in sixteenths
        // rough counts sixteenths. A negative value throws. From 0 to 8 (x up to about 1/2) the
        // argument is inverted; from 24 to 64 (about 1.5 to 4) the fourth root is taken; above 64
        // x is divided by a power of two. For 9 to 23, x - 1 lies within about 7/16 of zero and
        // goes straight to PrescaledLn.
        if (rough.signum() < 0) {
            throw new ArithmeticException("ln(negative)");
        }
        if (rough.compareTo(BigInteger.valueOf(8)) <= 0) {
            // below about 1/2: ln x = -ln(1/x)
            return inverse().ln().negate();
        }
        if (rough.compareTo(BigInteger.valueOf(24)) >= 0) {
            if (rough.compareTo(BigInteger.valueOf(64)) <= 0) {
                // up to about 4: ln x = 4 ln(x^(1/4))
                return sqrt().sqrt().ln().shiftLeft(2);
            }
            // ln x = ln(x / 2^k) + k ln 2
            int extraBits = rough.bitLength() - 3;
            // extraBits is the bit length of rough minus 3. For x = 100, rough is 1600 with eleven
            // bits, so extraBits = 8 and the result is ln(100/256) + 8 ln 2. Since 100/256 is
            // about 0.39, that ln takes the inversion branch next.
            SeriesBase scaledResult = shiftRight(extraBits).ln();
            return scaledResult.add(valueOf(extraBits).multiply(LN2));
        }
        return new PrescaledLn(subtract(SERIES_ONE));
    }

    public SeriesBase cos() {
        // x / pi is read in halves. At two halves or more (|x| at least about pi) the nearest
        // multiple of pi is removed. For x = 10, 10/pi is about 3.18, read as 6 halves, so
        // piMultiples = 3, and cos(10 - 3 pi) is negated because 3 is odd.
        BigInteger halfPiMultiples = divide(PI).getScaled(-1);
        if (halfPiMultiples.abs().compareTo(TWO) >= 0) {
            // Subtract the nearest multiple of pi; an odd multiple flips the sign.
            BigInteger piMultiples = shiftScaled(halfPiMultiples, -1);
            SeriesBase adjustment = PI.multiply(valueOf(piMultiples));
            SeriesBase reduced = subtract(adjustment).cos();
            return piMultiples.testBit(0) ? reduced.negate() : reduced;
        }
        // The remainder can still be up to about pi/2, so anything at or above about 1 (two
        // halves) is halved again and rebuilt with the double-angle formula. Only |x| below about
        // 1 reaches PrescaledCos.
        if (getScaled(-1).abs().compareTo(TWO) >= 0) {
            // cos x = 2 cos^2(x/2) - 1
            SeriesBase cosHalf = shiftRight(1).cos();
            return cosHalf.multiply(cosHalf).shiftLeft(1).subtract(SERIES_ONE);
        }
        return new PrescaledCos(this);
    }

    public SeriesBase sin() {
        // All the argument reduction for sin therefore happens in cos.
        return HALF_PI.subtract(this).cos();
    }

    /**
     * The caller checks that cos x is nonzero.
     */
    public SeriesBase tan() {
        return sin().divide(cos());
    }

    /**
     * The caller checks |x| <= 1.
     */
    public SeriesBase asin() {
        // rough counts 1024ths, and 750/1024 is about 0.73. Above that, sqrt(1 - x^2) is below
        // about 0.68, so its acos goes through the series at a smaller argument. Below -750, the
        // identity asin(-x) = -asin x is used.
        BigInteger rough = getScaled(-10);
        if (rough.compareTo(BigInteger.valueOf(750)) > 0) {
            // asin x = acos(sqrt(1 - x^2)) for x in [0, 1]
            return SERIES_ONE.subtract(multiply(this)).sqrt().acos();
        }
        if (rough.compareTo(BigInteger.valueOf(-750)) < 0) {
            return negate().asin().negate();
        }
        return new PrescaledAsin(this);
    }

    public SeriesBase acos() {
        // asin's large-argument branch calls acos on a smaller value, and acos calls asin on that
        // same value, so the recursion only moves towards smaller arguments.
        return HALF_PI.subtract(asin());
    }

    public SeriesBase atan() {
        // rough counts sixteenths. Above 16 (|x| above about 1) the argument is inverted, which
        // brings it below 1. Below that, x / sqrt(1 + x^2) stays near or under 1/sqrt 2, about
        // 0.71, inside asin's series range.
        BigInteger rough = getScaled(-4);
        if (rough.abs().compareTo(BigInteger.valueOf(16)) > 0) {
            // |x| > 1: atan x = ±pi/2 - atan(1/x)
            SeriesBase reduced = inverse().atan();
            return rough.signum() > 0 ? HALF_PI.subtract(reduced) : HALF_PI.negate().subtract(reduced);
        }
        return divide(SERIES_ONE.add(multiply(this)).sqrt()).asin();
    }

    // endregion

    // region node types

    /**
     * An integer.
     */
    static final class IntSeries extends SeriesBase {
        final BigInteger value;

        IntSeries(BigInteger value) {
            this.value = value;
        }

        @Override
        public BigInteger computeSqrt(int precision) {
            // Returns round(value * 2^-precision). For example, value = 3 gives 12 at precision -2
            // and round(1.5) = 2 at precision 1.
            return shiftScaled(value, -precision);
        }
    }

    static final class AddSeries extends SeriesBase {
        final SeriesBase first;
        final SeriesBase second;

        AddSeries(SeriesBase first, SeriesBase second) {
            this.first = first;
            this.second = second;
        }

        /**
         * Example at precision -10: both operands are asked at -12, and the sum in 4096ths is
         * rounded to 1024ths by shiftScaled(..., -2).
         */
        @Override
        public BigInteger computeSqrt(int precision) {
            // Two extra bits keep the sum of two errors below one unit.
            return shiftScaled(first.getScaled(precision - 2).add(second.getScaled(precision - 2)), -2);
        }
    }

    static final class NegSeries extends SeriesBase {
        final SeriesBase op;

        NegSeries(SeriesBase op) {
            this.op = op;
        }

        @Override
        public BigInteger computeSqrt(int precision) {
            // Negation leaves the error bound unchanged, so the operand is asked at the same
            // precision.
            return op.getScaled(precision).negate();
        }
    }

    /**
     * op * 2^count.
     */
    static final class ShiftSeries extends SeriesBase {
        final SeriesBase op;
        final int count;

        ShiftSeries(SeriesBase op, int count) {
            this.op = op;
            this.count = count;
        }

        @Override
        public BigInteger computeSqrt(int precision) {
            // x * 2^count in units of 2^precision equals op in units of 2^(precision - count). For
            // example, count = 4 at precision -10 asks op at -14.
            return op.getScaled(precision - count);
        }
    }

    static final class MultSeries extends SeriesBase {
        final SeriesBase first;
        final SeriesBase second;

        MultSeries(SeriesBase first, SeriesBase second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public BigInteger computeSqrt(int precision) {
            SeriesBase op1 = first;
            SeriesBase op2 = second;
            // halfPrec is precision halved (rounded down) minus one, so precision -20 gives -11.
            // If msd finds both factors below 2^-11, their product is below 2^-22, which is less
            // than one unit of 2^-20.
            int halfPrec = (precision >> 1) - 1;
            int msd1 = op1.msd(halfPrec);
            if (msd1 == Integer.MIN_VALUE) {
                int msd2 = op2.msd(halfPrec);
                if (msd2 == Integer.MIN_VALUE) {
                    // Both factors are below 2^halfPrec, so the product is below 2^precision.
                    return ZERO;
                }
                // The factors are swapped so that op1 is the one with a known msd. op2 may still
                // be tiny.
                op1 = second;
                op2 = first;
                msd1 = msd2;
            }
            // prec2 keeps op2's error, multiplied by |op1| (which is below 2^(msd1 + 1)), under
            // 2^(precision - 2). For example, msd1 = 3 at precision -10 asks op2 at -16.
            int prec2 = precision - msd1 - 3;
            BigInteger appr2 = op2.getScaled(prec2);
            // A zero approximation means |op2| < 2^prec2, so the product is below 2^(precision -
            // 2).
            if (appr2.signum() == 0) {
                return ZERO;
            }
            // op2's msd, read from the approximation just cached, sizes op1's request in the same
            // way.
            int msd2 = op2.knownMsd();
            int prec1 = precision - msd2 - 3;
            BigInteger appr1 = op1.getScaled(prec1);
            // appr1 * appr2 is in units of 2^(prec1 + prec2). Shifting by prec1 + prec2 -
            // precision, which is negative, rounds it to units of 2^precision.
            int scaleDigits = prec1 + prec2 - precision;
            return shiftScaled(appr1.multiply(appr2), scaleDigits);
        }
    }

    static final class InvSeries extends SeriesBase {
        final SeriesBase op;

        InvSeries(SeriesBase op) {
            this.op = op;
        }

        @Override
        public BigInteger computeSqrt(int precision) {
            // Example with x = 3 at precision -10, if msd is 1: invMsd = 0, digitsNeeded = 13,
            // precNeeded = -12 and logScaleFactor = 22. The divisor is about 12288, and (4194304 +
            // 6144) / 12288 = 341, which matches 1024/3 ≈ 341.3.
            int msd = op.msdOfNonZero();
            int invMsd = 1 - msd;
            int digitsNeeded = invMsd - precision + 3;
            int precNeeded = msd - digitsNeeded;
            int logScaleFactor = -precision - precNeeded;
            // logScaleFactor equals 4 - 2 * precision - 2 * msd, so a negative value means 1/x is
            // below 2^(precision - 1), and zero meets the bound.
            if (logScaleFactor < 0) {
                return ZERO;
            }
            BigInteger dividend = ONE.shiftLeft(logScaleFactor);
            BigInteger scaledDivisor = op.getScaled(precNeeded);
            BigInteger absDivisor = scaledDivisor.abs();
            // Adding half the divisor rounds the quotient.
            BigInteger result = dividend.add(absDivisor.shiftRight(1)).divide(absDivisor);
            // Division works on the magnitude and the sign is restored afterwards, so rounding is
            // symmetric about zero.
            return scaledDivisor.signum() < 0 ? result.negate() : result;
        }
    }

    /**
     * exp(x) by its Taylor series, for small |x| (exp() halves larger arguments first).
     */
    static final class PrescaledExp extends CachedSeries {
        final SeriesBase op;

        PrescaledExp(SeriesBase op) {
            this.op = op;
        }

        @Override
        public BigInteger computeSqrt(int precision) {
            // Precision -20 gives iterationsNeeded = 12, boundLog2(24) = 5 and calcPrecision =
            // -29, so terms carry nine guard bits. maxTruncError is then 2^5 units of 2^-29, that
            // is 2^-24, a sixteenth of the final unit. At precision 1 or coarser, exp of a small
            // argument is within 2 of zero, so ZERO meets the bound.
            if (precision >= 1) {
                return ZERO;
            }
            int iterationsNeeded = -precision / 2 + 2;
            int calcPrecision = precision - boundLog2(2 * iterationsNeeded) - 4;
            int opPrec = precision - 3;
            BigInteger opAppr = op.getScaled(opPrec);
            // term and sum are held in units of 2^calcPrecision, starting from 1.
            BigInteger scaledOne = ONE.shiftLeft(-calcPrecision);
            BigInteger term = scaledOne;
            BigInteger sum = scaledOne;
            int n = 0;
            BigInteger maxTruncError = ONE.shiftLeft(precision - 4 - calcPrecision);
            while (term.abs().compareTo(maxTruncError) >= 0) {
                checkAbort();
                n += 1;
                // term * opAppr is in units of 2^(calcPrecision + opPrec), and shifting by opPrec
                // brings it back to calcPrecision. Dividing by n then builds x^n / n! one factor
                // at a time. divide truncates towards zero, which adds less than one unit per
                // term.
                term = shiftScaled(term.multiply(opAppr), opPrec);
                term = term.divide(BigInteger.valueOf(n));
                sum = sum.add(term);
            }
            // Rounds the sum from calcPrecision back to the requested precision.
            return shiftScaled(sum, calcPrecision - precision);
        }
    }

    /**
     * ln(1 + x) by its alternating series, for |x| < 1/2.
     */
    static final class PrescaledLn extends CachedSeries {
        final SeriesBase op;

        PrescaledLn(SeriesBase op) {
            this.op = op;
        }

        @Override
        public BigInteger computeSqrt(int precision) {
            // For the arguments ln() and LN2 pass, |ln(1 + x)| stays below 1, so at precision 0 or
            // coarser zero is within one unit.
            if (precision >= 0) {
                return ZERO;
            }
            int iterationsNeeded = -precision;
            int calcPrecision = precision - boundLog2(2 * iterationsNeeded) - 4;
            int opPrec = precision - 3;
            BigInteger opAppr = op.getScaled(opPrec);
            // xPower starts as x rescaled from opPrec to the finer calcPrecision, which is a left
            // shift because opPrec - calcPrecision is positive.
            BigInteger xPower = shiftScaled(opAppr, opPrec - calcPrecision);
            BigInteger term = xPower;
            BigInteger sum = term;
            int n = 1;
            int sign = 1;
            BigInteger maxTruncError = ONE.shiftLeft(precision - 4 - calcPrecision);
            while (term.abs().compareTo(maxTruncError) >= 0) {
                checkAbort();
                n += 1;
                sign = -sign;
                xPower = shiftScaled(xPower.multiply(opAppr), opPrec);
                // The divisor carries the alternating sign, which gives x - x^2/2 + x^3/3 - ...
                // with a plain add.
                term = xPower.divide(BigInteger.valueOf((long) n * sign));
                sum = sum.add(term);
            }
            return shiftScaled(sum, calcPrecision - precision);
        }
    }

    /**
     * cos(x) by its Taylor series, for |x| < 1.
     */
    static final class PrescaledCos extends CachedSeries {
        final SeriesBase op;

        PrescaledCos(SeriesBase op) {
            this.op = op;
        }

        @Override
        public BigInteger computeSqrt(int precision) {
            // Since |cos x| <= 1, zero is within one unit whenever the unit is 2 or coarser.
            if (precision >= 1) {
                return ZERO;
            }
            int iterationsNeeded = -precision / 2 + 4;
            int calcPrecision = precision - boundLog2(2 * iterationsNeeded) - 4;
            int opPrec = precision - 2;
            BigInteger opAppr = op.getScaled(opPrec);
            BigInteger maxTruncError = ONE.shiftLeft(precision - 4 - calcPrecision);
            int n = 0;
            BigInteger term = ONE.shiftLeft(-calcPrecision);
            BigInteger sum = term;
            while (term.abs().compareTo(maxTruncError) >= 0) {
                checkAbort();
                // Each step multiplies by x twice and divides by -n(n - 1), which turns the
                // previous term into the next one: n = 2 gives -x^2/2, and n = 4 gives x^4/24.
                n += 2;
                term = shiftScaled(term.multiply(opAppr), opPrec);
                term = shiftScaled(term.multiply(opAppr), opPrec);
                BigInteger divisor = BigInteger.valueOf(-n).multiply(BigInteger.valueOf(n - 1));
                term = term.divide(divisor);
                sum = sum.add(term);
            }
            return shiftScaled(sum, calcPrecision - precision);
        }
    }

    /**
     * asin(x) = sum of (2n)! / (4^n (n!)^2 (2n+1)) x^(2n+1), for |x| below about 0.74.
     */
    static final class PrescaledAsin extends CachedSeries {
        final SeriesBase op;

        PrescaledAsin(SeriesBase op) {
            this.op = op;
        }

        @Override
        public BigInteger computeSqrt(int precision) {
            // For arguments below about 0.74, |asin x| is below 1, well inside one unit of 4 or
            // more.
            if (precision >= 2) {
                return ZERO;
            }
            // x^2 < 0.55, so each term is smaller than the one before by more than 0.8 bits.
            int iterationsNeeded = -3 * precision / 2 + 4;
            int calcPrecision = precision - boundLog2(2 * iterationsNeeded) - 4;
            int opPrec = precision - 3;
            BigInteger opAppr = op.getScaled(opPrec);
            // powerTimesFactor holds (2n)!/(4^n (n!)^2) x^(2n+1) at calcPrecision.
            BigInteger powerTimesFactor = shiftScaled(opAppr, opPrec - calcPrecision);
            BigInteger sum = powerTimesFactor;
            BigInteger term = powerTimesFactor;
            BigInteger maxTruncError = ONE.shiftLeft(precision - 5 - calcPrecision);
            long n = 0;
            while (term.abs().compareTo(maxTruncError) >= 0) {
                checkAbort();
                n += 1;
                powerTimesFactor = shiftScaled(powerTimesFactor.multiply(opAppr), opPrec);
                powerTimesFactor = shiftScaled(powerTimesFactor.multiply(opAppr), opPrec);
                // Multiplying by (2n - 1)/(2n) advances the coefficient (2n)!/(4^n (n!)^2): n = 1
                // gives 1/2, and n = 2 gives 3/8.
                powerTimesFactor = powerTimesFactor.multiply(BigInteger.valueOf(2 * n - 1))
                        .divide(BigInteger.valueOf(2 * n));
                term = powerTimesFactor.divide(BigInteger.valueOf(2 * n + 1));
                sum = sum.add(term);
            }
            return shiftScaled(sum, calcPrecision - precision);
        }
    }

    /**
     * atan(1/n) for an integer n > 1, by its alternating series.
     */
    static final class IntegralAtan extends CachedSeries {
        final int op;

        IntegralAtan(int op) {
            this.op = op;
        }

        @Override
        public BigInteger computeSqrt(int precision) {
            if (precision >= 1) {
                return ZERO;
            }
            // Example with op = 5 at precision -10: calcPrecision is -16, power starts at 65536/5
            // = 13107, and the next term is (13107/25)/-3 = -174. The term after that, 20/5 = 4,
            // is below maxTruncError = 16. The sum 12937 then rounds to 202, close to atan(0.2) *
            // 1024 ≈ 202.1.
            int iterationsNeeded = -precision / 2 + 2;
            int calcPrecision = precision - boundLog2(2 * iterationsNeeded) - 2;
            BigInteger scaledOne = ONE.shiftLeft(-calcPrecision);
            BigInteger bigOp = BigInteger.valueOf(op);
            // op squared is formed in long, so any int op squares without overflow before it
            // becomes a BigInteger.
            BigInteger bigOpSquared = BigInteger.valueOf((long) op * op);
            BigInteger power = scaledOne.divide(bigOp);
            BigInteger term = power;
            BigInteger sum = power;
            int sign = 1;
            int k = 1;
            BigInteger maxTruncError = ONE.shiftLeft(precision - 2 - calcPrecision);
            while (term.abs().compareTo(maxTruncError) >= 0) {
                checkAbort();
                k += 2;
                power = power.divide(bigOpSquared);
                sign = -sign;
                term = power.divide(BigInteger.valueOf((long) sign * k));
                sum = sum.add(term);
            }
            return shiftScaled(sum, calcPrecision - precision);
        }
    }

    // endregion

    public static final SeriesBase SERIES_ONE = valueOf(1);
    /**
     * pi = 16 atan(1/5) - 4 atan(1/239). The constants are built without checkPrecision: its abort
     * check would fail this class's initializer for good if the first evaluation is interrupted.
     */
    public static final SeriesBase PI = new ShiftSeries(new IntegralAtan(5), 4)
            .subtract(new ShiftSeries(new IntegralAtan(239), 2));
    /**
     * HALF_PI shares the PI node, so precision cached for either one serves both.
     */
    public static final SeriesBase HALF_PI = new ShiftSeries(PI, -1);
    /**
     * ln 2 = 7 ln(10/9) - 2 ln(25/24) + 3 ln(81/80), each term a fast series.
     */
    public static final SeriesBase LN2 = new PrescaledLn(SERIES_ONE.divide(valueOf(9))).multiply(valueOf(7))
            .subtract(new PrescaledLn(SERIES_ONE.divide(valueOf(24))).multiply(valueOf(2)))
            .add(new PrescaledLn(SERIES_ONE.divide(valueOf(80))).multiply(valueOf(3)));
}
