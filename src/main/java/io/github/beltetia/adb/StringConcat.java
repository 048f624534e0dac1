/*
 * Static helpers that either build a string by appending one value to a prefix, or register
 * entries on a Bouncy Castle ConfigurableProvider and return a new StringBuilder for the caller's
 * next key. Helpers that take a StringBuilder append to it in place, so the caller's builder keeps
 * the change. The ASN.1 readers take one element of a sequence by index and convert it, throwing
 * when it is not of the expected type.
 */
package io.github.beltetia.adb;

import java.io.IOException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.jcajce.provider.asymmetric.EC;
import org.bouncycastle.jcajce.provider.config.ConfigurableProvider;
import org.bouncycastle.util.Arrays;

// Shared helpers for message building, ASN.1 access and provider registration.
public abstract class StringConcat {
    // EC's own attribute map is private in bcprov 1.80; this one holds the same two entries.
    private static final Map EC_ATTRIBUTES = new java.util.HashMap(Map.of("SupportedKeyClasses",
            "java.security.interfaces.ECPublicKey|java.security.interfaces.ECPrivateKey", "SupportedKeyFormats", "PKCS#8|X.509"));

    /**
     * The registered key is sb's current content followed by the OID's dotted form, so a builder
     * holding X. and OID 1.2.3 registers X.1.2.3.
     */
    public static void addSignatureAlgorithm(StringBuilder sb, ASN1ObjectIdentifier aSN1ObjectIdentifier, ConfigurableProvider configurableProvider, String str) {
        sb.append(aSN1ObjectIdentifier);
        configurableProvider.addAlgorithm(sb.toString(), str);
    }

    /**
     * Registers exactly like addSignatureAlgorithm; the passed sb keeps the appended OID, and a
     * fresh builder seeded with prefix is returned.
     */
    public static StringBuilder addSignatureAlgorithmAndBuild(StringBuilder sb, ASN1ObjectIdentifier aSN1ObjectIdentifier,
                                                              ConfigurableProvider configurableProvider, String str, String prefix) {
        sb.append(aSN1ObjectIdentifier);
        configurableProvider.addAlgorithm(sb.toString(), str);
        return new StringBuilder(prefix);
    }

    /**
     * Throws if the element at i is not an octet string; Arrays.clone gives the caller its own
     * copy of the octets.
     */
    public static byte[] cloneOctetString(ASN1Sequence aSN1Sequence, int i) {
        return Arrays.clone(ASN1OctetString.getInstance(aSN1Sequence.getObjectAt(i)).getOctets());
    }

    public static ASN1ObjectIdentifier objIdFromString(String str) {
        ASN1ObjectIdentifier aSN1ObjectIdentifier = new ASN1ObjectIdentifier(str);
        // intern returns a shared canonical instance, so equal identifiers end up as one object.
        return aSN1ObjectIdentifier.intern();
    }

    public static String registerIdAndBuild(ConfigurableProvider configurableProvider, String algorithm, String value, String str2, ASN1ObjectIdentifier aSN1ObjectIdentifier) {
        configurableProvider.addAlgorithm(algorithm, value);
        // The registration happens before the string is built; the returned string is str2
        // followed by the OID.
        return concatIdentifier(str2, aSN1ObjectIdentifier);
    }

    public static String concatIdentifier(String str, ASN1ObjectIdentifier aSN1ObjectIdentifier) {
        return new StringBuilder(str).append(aSN1ObjectIdentifier).toString();
    }

    public static String buildWithParams(String str, AlgorithmParameterSpec algorithmParameterSpec) {
        return new StringBuilder(str).append(algorithmParameterSpec).toString();
    }

    public static Map registerEccAlgos(String str, String str2, String str3, String str4, ConfigurableProvider configurableProvider) {
        // The same mutable map is passed to both registrations and returned, so a caller that
        // changes it also changes what later registerEccAlgos calls pass.
        Map map = EC_ATTRIBUTES;
        configurableProvider.addAlgorithm(str, str2, map);
        configurableProvider.addAlgorithm(str3, str4, map);
        return map;
    }

    public static int sumFour(int i, int i2, int i3, int i4) {
        return i + i2 + i3 + i4;
    }

    public static StringBuilder registerAndCreateBuilder(ConfigurableProvider configurableProvider, String algorithm, String value,
                                                         String prefix) {
        configurableProvider.addAlgorithm(algorithm, value);
        return new StringBuilder(prefix);
    }

    public static StringBuilder setUpStringBuilder(String str) {
        return new StringBuilder().append(str);
    }

    public static int getIntValue(ASN1Sequence aSN1Sequence, int i) {
        // intValueExact throws ArithmeticException when the integer does not fit in an int; a
        // non-INTEGER element fails in getInstance.
        return ASN1Integer.getInstance(aSN1Sequence.getObjectAt(i)).intValueExact();
    }

    public static String toMessage(Exception exception, StringBuilder sb) {
        // getMessage can be null, which appends the text null; toObjectIdentifier uses toString
        // instead, which adds the class name.
        sb.append(exception.getMessage());
        return sb.toString();
    }

    public static StringBuilder registerJoinedAndBuild(String str, String str2, String str3, String str4, ConfigurableProvider configurableProvider) {
        // The key is str3 and the value is str joined with str2; the returned builder starts with
        // str4.
        configurableProvider.addAlgorithm(str3, str + str2);
        return new StringBuilder(str4);
    }

    public static long computeValue(long j, long j2, long j3, long j4) {
        // For 3, 4, 5, 6 this gives 12 + 5 + 6 = 23; overflow wraps without error.
        return (j * j2) + j3 + j4;
    }

    public static String concatToString(int value, String prefix) {
        return new StringBuilder(prefix).append(value).toString();
    }

    public static String toObjectIdentifier(Exception e, StringBuilder prefix) {
        prefix.append(e.toString());

        return prefix.toString();
    }

    public static String getName(Object obj, String prefix) {
        // Uses the runtime class, so an ArrayList argument appends java.util.ArrayList; a null obj
        // throws NullPointerException.
        return prefix.concat(obj.getClass().getName());
    }

    public static String concatInt(String prefix, int value, String suffix) {
        return new StringBuilder(prefix)
                .append(value)
                .append(suffix)
                .toString();
    }

    public static String concatIo(String prefix, IOException exception) {
        return new StringBuilder(prefix)
                .append(exception)
                .toString();
    }

    public static String appendSize(ASN1Sequence sequence, StringBuilder sb) {
        // Appends the element count in place and returns the builder's whole content.
        sb.append(sequence.size());
        return sb.toString();
    }

    public static String appendTagNo(ASN1TaggedObject taggedObject, StringBuilder sb) {
        sb.append(taggedObject.getTagNo());
        return sb.toString();
    }

    public static String concatException(String prefix, Exception e) {
        return new StringBuilder(prefix).append(e).toString();
    }

    public static String concatThree(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    public static String concatOid(String a, ASN1ObjectIdentifier id,
                                   String b) {
        return new StringBuilder(a).append(id).append(b).toString();
    }

    public static String concatClassName(String prefix, CipherParameters params) {
        return prefix.concat(params.getClass().getName());
    }

    public static String appendInt(StringBuilder sb, int value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }
}
