// Replacement of BouncyCastle's DLSequence, the shape a parsed SEQUENCE takes.
package der;

public class ParsedSequence extends Sequence {

    ParsedSequence(Encodable[] elements) {
        super(elements);
    }
}
