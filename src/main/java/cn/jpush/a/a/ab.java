/*
 * Message with 26 optional sub-message fields, each marked present by one bit of b, from bit 0 for
 * c up to bit 25 for B. a(e) calls c() before anything else, so the size cache D is filled, then
 * hands each present field with its field number to the stream. c() adds up the value of e.b for
 * the same present fields and caches it. A static default instance has every field set to its
 * type's default with no bits set, and ad() or a(prototype) obtain builders from ac.
 */
package cn.jpush.a.a;

import java.io.IOException;

/**
 * Protobuf message whose optional sub-message fields are marked present by the bits of {@code b}.
 */
public final class ab extends com.google.protobuf.jpush.h {
	/**
	 * Cache for ac(): -1 means not yet checked, 1 means true.
	 */
	private byte C = -1;
	/**
	 * Cached result of c(); -1 means not yet computed.
	 */
	private int D = -1;

	/**
	 * Presence bits; e.g. b == 0x5 marks c (bit 0) and e_3 (bit 2) as present and all others
	 * absent.
	 */
	int b;

	bl c;

	bn d_3;

	bi e_3;

	be f_3;

	d g;

	h h_2;

	j i;

	o j_2;

	s k;

	m l;

	q m_2;

	u_2 n;

	ba o_2;

	aq p;

	bc q_2;

	ay r;

	b_2 s_2;

	f t;

	af u;

	bp v;

	am w;

	aw x;

	ak y;

	au z;

	ai A;

	as B;
	
	/**
	 * Used only to build the shared default instance.
	 */
	private ab() {
	}

	private ab(ac builder) {
		super((byte) 0);
	}

	/**
	 * The marker byte only selects this package-visible signature; it delegates to the private
	 * constructor.
	 */
	ab(ac builder, byte marker) {
		this(builder);
	}

	private static final ab a;

	static {

		// b stays 0 here, so the default instance reports every field absent even though each one
		// holds its type's default value.
		a = new ab();

		a.c = bl.a();

		a.d_3 = bn.a();

		a.e_3 = bi.a();

		a.f_3 = be.a();

		a.g = d.a();

		a.h_2 = h.a();

		a.i = j.a();

		a.j_2 = o.a();

		a.k = s.a();

		a.l = m.a();

		a.m_2 = q.a();

		a.n = u_2.a();

		a.o_2 = ba.a();

		a.p = aq.a();

		a.q_2 = bc.a();

		a.r = ay.a();

		a.s_2 = b_2.a();

		a.t = f.a();

		a.u = af.a();

		a.v = bp.a();

		a.w = am.a();

		a.x = aw.a();

		a.y = ak.a();

		a.z = au.a();

		a.A = ai.a();

		a.B = as.a();
		
	}

	public static ab a() {
		return a;
	}

	public static ac a(ab prototype) {
	    // Takes a new builder from ac and passes the prototype to that builder's a method.
	    return ac.access$4500().a(prototype);
	}
	
	public static ac ad() {
	    return ac.access$4500();
	}

	/**
	 * Each presence test pairs with the getter after it; A() tests bit 12 (0x1000), which gates
	 * o_2 returned by B() and written as field 13.
	 */
	public final boolean A() {
		return ((this.b & 0x1000) == 4096);
	}
	
	public final ba B() {
		return this.o_2;
	}
	
	public final boolean C() {
		return ((this.b & 0x2000) == 8192);
	}
	
	public final aq D() {
		return this.p;
	}
	
	public final boolean E() {
		return ((this.b & 0x4000) == 16384);
	}
	
	public final bc F() {
		return this.q_2;
	}
	
	public final boolean G() {
		return ((this.b & 0x8000) == 32768);
	}
	
	public final ay H() {
		return this.r;
	}
	
	public final boolean I() {
		return ((this.b & 0x10000) == 65536);
	}
	
	public final b_2 J() {
		return this.s_2;
	}
	
	public final boolean K() {
		return ((this.b & 0x20000) == 131072);
	}
	
	public final f L() {
		return this.t;
	}
	
	public final boolean M() {
		return ((this.b & 0x40000) == 262144);
	}
	
	public final af N() {
		return this.u;
	}
	
	public final boolean O() {
		return ((this.b & 0x80000) == 524288);
	}
	
	public final bp P() {
		return this.v;
	}
	
	public final boolean Q() {
		return ((this.b & 0x100000) == 1048576);
	}
	
	public final am R() {
		return this.w;
	}
	
	public final boolean S() {
		return ((this.b & 0x200000) == 2097152);
	}
	
	public final aw T() {
		return this.x;
	}
	
	public final boolean U() {
		return ((this.b & 0x400000) == 4194304);
	}
	
	public final ak V() {
		return this.y;
	}
	
	public final boolean W() {
		return ((this.b & 0x800000) == 8388608);
	}
	
	public final au X() {
		return this.z;
	}
	
	public final boolean Y() {
		return ((this.b & 0x1000000) == 16777216);
	}
	
	public final ai Z() {
		return this.A;
	}
	
	@Override
	public final void a(com.google.protobuf.jpush.e outputStream) throws IOException {
		
		// Called first so the size cache is filled before any field is handed to the stream.
		c();
		
		if ((this.b & 1) == 1) {
			outputStream.a(1, this.c);
		}
		
		if ((this.b & 2) == 2) {
			outputStream.a(2, this.d_3);
		}
		
		if ((this.b & 4) == 4) {
			outputStream.a(3, this.e_3);
		}
		
		if ((this.b & 8) == 8) {
			outputStream.a(4, this.f_3);
		}
		
		if ((this.b & 16) == 16) {
			outputStream.a(5, this.g);
		}
		
		if ((this.b & 32) == 32) {
			outputStream.a(6, this.h_2);
		}
		
		if ((this.b & 64) == 64) {
			outputStream.a(7, this.i);
		}
		
		if ((this.b & 128) == 128) {
			outputStream.a(8, this.j_2);
		}
		
		if ((this.b & 256) == 256) {
			outputStream.a(9, this.k);
		}
		
		if ((this.b & 512) == 512) {
			outputStream.a(10, this.l);
		}
		
		if ((this.b & 1024) == 1024) {
			outputStream.a(11, this.m_2);
		}
		
		if ((this.b & 2048) == 2048) {
			outputStream.a(12, this.n);
		}
		
		if ((this.b & 4096) == 4096) {
			outputStream.a(13, this.o_2);
		}
		
		if ((this.b & 8192) == 8192) {
			outputStream.a(14, this.p);
		}
		
		if ((this.b & 16384) == 16384) {
			outputStream.a(15, this.q_2);
		}
		
		if ((this.b & 32768) == 32768) {
			outputStream.a(16, this.r);
		}
		
		if ((this.b & 65536) == 65536) {
			// From bit 16 on, the field number is no longer bit index plus one: 0x10000 goes with
			// field 18, and 17 is never written.
			outputStream.a(18, this.s_2);
		}
		
		if ((this.b & 131072) == 131072) {
			outputStream.a(19, this.t);
		}
		
		if ((this.b & 262144) == 262144) {
			outputStream.a(20, this.u);
		}
		
		if ((this.b & 524288) == 524288) {
			// Field numbers jump here, 20 to 23 and then 23 to 31, while the bits stay
			// consecutive.
			outputStream.a(23, this.v);
		}
		
		if ((this.b & 1048576) == 1048576) {
			outputStream.a(31, this.w);
		}
		
		if ((this.b & 2097152) == 2097152) {
			outputStream.a(32, this.x);
		}
		
		if ((this.b & 4194304) == 4194304) {
			outputStream.a(33, this.y);
		}
		
		if ((this.b & 8388608) == 8388608) {
			outputStream.a(34, this.z);
		}
		
		if ((this.b & 16777216) == 16777216) {
			outputStream.a(35, this.A);
		}
		
		if ((this.b & 33554432) == 33554432) {
			outputStream.a(36, this.B);
		}
		
		
	}

	public final boolean aa() {
		return ((this.b & 33554432) == 33554432);
	}
	
	public final as ab() {
		return this.B;
	}
	
	/**
	 * No field is checked, so this always returns true; the first call stores 1 and later calls
	 * read the cache.
	 */
	public final boolean ac() {
		byte isInitialized = this.C;
		if (isInitialized != -1) {
			return (isInitialized == 1);
		}
		this.C = 1;
		
		return true;
	}
	
	public final boolean b() {
		return ((this.b & 1) == 1);
	}
	
	
	@Override
	public final int c() {
		int serializedSize = this.D;
		// Once computed, the cached size is returned without looking at b again.
		if (serializedSize != -1) {
			return serializedSize;
		}

		serializedSize = 0;
		if ((this.b & 1) == 1) {
			// Same bits and field numbers as a(e), so the size covers exactly the fields that
			// method hands to the stream.
			serializedSize += com.google.protobuf.jpush.e.b(1, this.c);
		}
		
		if ((this.b & 2) == 2) {
			serializedSize += com.google.protobuf.jpush.e.b(2, this.d_3);
		}
		
		if ((this.b & 4) == 4) {
			serializedSize += com.google.protobuf.jpush.e.b(3, this.e_3);
		}
		
		if ((this.b & 8) == 8) {
			serializedSize += com.google.protobuf.jpush.e.b(4, this.f_3);
		}
		
		if ((this.b & 16) == 16) {
			serializedSize += com.google.protobuf.jpush.e.b(5, this.g);
		}
		
		if ((this.b & 32) == 32) {
			serializedSize += com.google.protobuf.jpush.e.b(6, this.h_2);
		}
		
		if ((this.b & 64) == 64) {
			serializedSize += com.google.protobuf.jpush.e.b(7, this.i);
		}
		
		if ((this.b & 128) == 128) {
			serializedSize += com.google.protobuf.jpush.e.b(8, this.j_2);
		}
		
		if ((this.b & 256) == 256) {
			serializedSize += com.google.protobuf.jpush.e.b(9, this.k);
		}
		
		if ((this.b & 512) == 512) {
			serializedSize += com.google.protobuf.jpush.e.b(10, this.l);
		}
		
		if ((this.b & 1024) == 1024) {
			serializedSize += com.google.protobuf.jpush.e.b(11, this.m_2);
		}
		
		if ((this.b & 2048) == 2048) {
			serializedSize += com.google.protobuf.jpush.e.b(12, this.n);
		}
		
		if ((this.b & 4096) == 4096) {
			serializedSize += com.google.protobuf.jpush.e.b(13, this.o_2);
		}
		
		if ((this.b & 8192) == 8192) {
			serializedSize += com.google.protobuf.jpush.e.b(14, this.p);
		}
		
		if ((this.b & 16384) == 16384) {
			serializedSize += com.google.protobuf.jpush.e.b(15, this.q_2);
		}
		
		if ((this.b & 32768) == 32768) {
			serializedSize += com.google.protobuf.jpush.e.b(16, this.r);
		}
		
		if ((this.b & 65536) == 65536) {
			serializedSize += com.google.protobuf.jpush.e.b(18, this.s_2);
		}
		
		if ((this.b & 131072) == 131072) {
			serializedSize += com.google.protobuf.jpush.e.b(19, this.t);
		}
		
		if ((this.b & 262144) == 262144) {
			serializedSize += com.google.protobuf.jpush.e.b(20, this.u);
		}
		
		if ((this.b & 524288) == 524288) {
			serializedSize += com.google.protobuf.jpush.e.b(23, this.v);
		}
		
		if ((this.b & 1048576) == 1048576) {
			serializedSize += com.google.protobuf.jpush.e.b(31, this.w);
		}
		
		if ((this.b & 2097152) == 2097152) {
			serializedSize += com.google.protobuf.jpush.e.b(32, this.x);
		}
		
		if ((this.b & 4194304) == 4194304) {
			serializedSize += com.google.protobuf.jpush.e.b(33, this.y);
		}
		
		if ((this.b & 8388608) == 8388608) {
			serializedSize += com.google.protobuf.jpush.e.b(34, this.z);
		}
		
		if ((this.b & 16777216) == 16777216) {
			serializedSize += com.google.protobuf.jpush.e.b(35, this.A);
		}
		
		if ((this.b & 33554432) == 33554432) {
			serializedSize += com.google.protobuf.jpush.e.b(36, this.B);
		}
		
		
		// Stored so later calls, including the one at the start of a(e), skip the recount.
		this.D = serializedSize;

		
		return serializedSize;
	}

	/**
	 * Returns c whether or not bit 0 is set; b() tells if it is present.
	 */
	public final bl d() {
		return this.c;
	}
	
	public final boolean e() {
		return ((this.b & 2) == 2);
	}
	
	public final bn f() {
		return this.d_3;
	}
	
	public final boolean g() {
		return ((this.b & 4) == 4);
	}
	
	public final bi h() {
		return this.e_3;
	}
	
	public final boolean i() {
		return ((this.b & 8) == 8);
	}
	
	public final be j() {
		return this.f_3;
	}
	
	public final boolean k() {
		return ((this.b & 16) == 16);
	}
	
	public final d l() {
		return this.g;
	}
	
	public final boolean m() {
		return ((this.b & 32) == 32);
	}
	
	public final h n() {
		return this.h_2;
	}
	
	public final boolean o() {
		return ((this.b & 64) == 64);
	}
	
	public final j p() {
		return this.i;
	}
	
	public final boolean q() {
		return ((this.b & 128) == 128);
	}
	
	public final o r() {
		return this.j_2;
	}
	
	public final boolean s() {
		return ((this.b & 256) == 256);
	}
	
	public final s t() {
		return this.k;
	}
	
	public final boolean u() {
		return ((this.b & 512) == 512);
	}
	
	public final m v() {
		return this.l;
	}
	
	public final boolean w() {
		return ((this.b & 1024) == 1024);
	}
	
	public final q x() {
		return this.m_2;
	}
	
	public final boolean y() {
		return ((this.b & 2048) == 2048);
	}
	
	/**
	 * Last pair: y() tests bit 11 (0x800), which gates n returned here and written as field 12.
	 */
	public final u_2 z() {
		return this.n;
	}
}
