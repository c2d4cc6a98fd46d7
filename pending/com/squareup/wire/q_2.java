/*
 * Declares thirteen methods with no default bodies, so an implementer must supply each; they
 * return ByteString, int, long, String or other types, most declare EOFException or
 * ProtocolException, and two also declare CharacterCodingException.
 */
package com.squareup.wire;

import java.io.EOFException;
import java.net.ProtocolException;
import java.nio.charset.CharacterCodingException;

import okio.ByteString;

public interface q_2 {
    ByteString a(int byteCount);

    void b(int value) throws EOFException, ProtocolException, CharacterCodingException;

    int c() throws EOFException, ProtocolException;

    long d() throws EOFException, ProtocolException;

    p_2 e();

    String f() throws EOFException, CharacterCodingException;

    int g() throws EOFException, ProtocolException;

    e_2 h();

    ByteString i() throws EOFException;

    int j() throws EOFException, ProtocolException;

    int k();

    long l() throws EOFException, ProtocolException;

    void m() throws EOFException, ProtocolException;
}
