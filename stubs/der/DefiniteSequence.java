// Replacement of BouncyCastle's DERSequence.
package der;

public class DefiniteSequence extends Sequence {

    public DefiniteSequence(Encodable[] elements) {
        super(elements);
    }
}
