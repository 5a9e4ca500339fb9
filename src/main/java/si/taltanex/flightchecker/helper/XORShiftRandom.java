/*
 * Produces pseudo-random ints in [min, max) by shifting and XOR-ing a long state that each call
 * advances; the seed defaults to the current time.
 */
package si.taltanex.flightchecker.helper;

public class XORShiftRandom {

    private long m_last;

    public XORShiftRandom(){
        this(System.currentTimeMillis());
    }

    public XORShiftRandom(long seed){
        m_last = seed;
    }

    public int nextInt(int min, int max){
        m_last ^= (m_last << 21);
        m_last ^= (m_last >>> 35);
        m_last ^= (m_last << 4);
        int out = (int)m_last % (max - min);
        return (out < 0 ? (-out) : out) + min;
    }

}
