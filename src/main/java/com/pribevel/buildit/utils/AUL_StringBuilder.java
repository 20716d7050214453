/*
 * Wraps one StringBuilder in a fluent API in which every method appends a single fixed character
 * and returns the same instance, so calls chain and the text is read back with toString.
 * Lower-case letters, upper-case letters, digits and five punctuation marks each have their own
 * method. The instance only grows: nothing resets it, so reusing an instance appends to the text
 * already held, and each separate string needs a new instance.
 */
package com.pribevel.buildit.utils;

/**
 * Builds a string one character at a time through chained calls, so the
 * result is assembled at run time instead of being written as a string
 * constant.
 */
public class AUL_StringBuilder {

	/**
	 * Holds every character appended so far and starts empty, so toString on a fresh instance
	 * returns an empty string; nothing here synchronizes access, so sharing one instance across
	 * threads needs outside locking.
	 */
	StringBuilder stringBuilder = new StringBuilder();
	
	/**
	 * Returns the text built so far without clearing it, so later chained calls keep extending the
	 * same text; for example new AUL_StringBuilder().a().b()._1().toString() gives "ab1".
	 */
	@Override
	public String toString() {
		return stringBuilder.toString();
	}

	/**
	 * Appends a lower-case 'a' and returns this same instance rather than a new one, which is what
	 * lets calls chain; each single-letter method down to z follows the same pattern with its own
	 * letter.
	 */
	public AUL_StringBuilder a() {
		stringBuilder.append('a');
		return this;
	}
	public AUL_StringBuilder b() {
		stringBuilder.append('b');
		return this;
	}
	public AUL_StringBuilder c() {
		stringBuilder.append('c');
		return this;
	}
	public AUL_StringBuilder d() {
		stringBuilder.append('d');
		return this;
	}
	public AUL_StringBuilder e() {
		stringBuilder.append('e');
		return this;
	}
	public AUL_StringBuilder f() {
		stringBuilder.append('f');
		return this;
	}
	public AUL_StringBuilder g() {
		stringBuilder.append('g');
		return this;
	}
	public AUL_StringBuilder h() {
		stringBuilder.append('h');
		return this;
	}
	public AUL_StringBuilder i() {
		stringBuilder.append('i');
		return this;
	}
	public AUL_StringBuilder j() {
		stringBuilder.append('j');
		return this;
	}
	public AUL_StringBuilder k() {
		stringBuilder.append('k');
		return this;
	}
	public AUL_StringBuilder l() {
		stringBuilder.append('l');
		return this;
	}
	public AUL_StringBuilder m() {
		stringBuilder.append('m');
		return this;
	}
	public AUL_StringBuilder n() {
		stringBuilder.append('n');
		return this;
	}
	public AUL_StringBuilder o() {
		stringBuilder.append('o');
		return this;
	}
	public AUL_StringBuilder p() {
		stringBuilder.append('p');
		return this;
	}
	public AUL_StringBuilder q() {
		stringBuilder.append('q');
		return this;
	}
	public AUL_StringBuilder r() {
		stringBuilder.append('r');
		return this;
	}
	public AUL_StringBuilder s() {
		stringBuilder.append('s');
		return this;
	}
	public AUL_StringBuilder t() {
		stringBuilder.append('t');
		return this;
	}
	public AUL_StringBuilder u() {
		stringBuilder.append('u');
		return this;
	}
	public AUL_StringBuilder v() {
		stringBuilder.append('v');
		return this;
	}
	public AUL_StringBuilder w() {
		stringBuilder.append('w');
		return this;
	}
	public AUL_StringBuilder x() {
		stringBuilder.append('x');
		return this;
	}
	public AUL_StringBuilder y() {
		stringBuilder.append('y');
		return this;
	}
	public AUL_StringBuilder z() {
		stringBuilder.append('z');
		return this;
	}
	
	
	/**
	 * Upper-case counterparts: method names are case-sensitive in Java, so A() and a() are
	 * distinct methods appending different characters to the same buffer.
	 */
	public AUL_StringBuilder A() {
		stringBuilder.append('A');
		return this;
	}
	public AUL_StringBuilder B() {
		stringBuilder.append('B');
		return this;
	}
	public AUL_StringBuilder C() {
		stringBuilder.append('C');
		return this;
	}
	public AUL_StringBuilder D() {
		stringBuilder.append('D');
		return this;
	}
	public AUL_StringBuilder E() {
		stringBuilder.append('E');
		return this;
	}
	public AUL_StringBuilder F() {
		stringBuilder.append('F');
		return this;
	}
	public AUL_StringBuilder G() {
		stringBuilder.append('G');
		return this;
	}
	public AUL_StringBuilder H() {
		stringBuilder.append('H');
		return this;
	}
	public AUL_StringBuilder I() {
		stringBuilder.append('I');
		return this;
	}
	public AUL_StringBuilder J() {
		stringBuilder.append('J');
		return this;
	}
	public AUL_StringBuilder K() {
		stringBuilder.append('K');
		return this;
	}
	public AUL_StringBuilder L() {
		stringBuilder.append('L');
		return this;
	}
	public AUL_StringBuilder M() {
		stringBuilder.append('M');
		return this;
	}
	public AUL_StringBuilder N() {
		stringBuilder.append('N');
		return this;
	}
	public AUL_StringBuilder O() {
		stringBuilder.append('O');
		return this;
	}
	public AUL_StringBuilder P() {
		stringBuilder.append('P');
		return this;
	}
	public AUL_StringBuilder Q() {
		stringBuilder.append('Q');
		return this;
	}
	public AUL_StringBuilder R() {
		stringBuilder.append('R');
		return this;
	}
	public AUL_StringBuilder S() {
		stringBuilder.append('S');
		return this;
	}
	public AUL_StringBuilder T() {
		stringBuilder.append('T');
		return this;
	}
	public AUL_StringBuilder U() {
		stringBuilder.append('U');
		return this;
	}
	public AUL_StringBuilder V() {
		stringBuilder.append('V');
		return this;
	}
	public AUL_StringBuilder W() {
		stringBuilder.append('W');
		return this;
	}
	public AUL_StringBuilder X() {
		stringBuilder.append('X');
		return this;
	}
	public AUL_StringBuilder Y() {
		stringBuilder.append('Y');
		return this;
	}
	public AUL_StringBuilder Z() {
		stringBuilder.append('Z');
		return this;
	}
	
	/**
	 * Digit methods carry a leading underscore because a Java identifier cannot start with a
	 * digit; each appends one character, not a numeric value, so _1()._0() yields the
	 * two-character text "10".
	 */
	public AUL_StringBuilder _0() {
		stringBuilder.append('0');
		return this;
	}
	public AUL_StringBuilder _1() {
		stringBuilder.append('1');
		return this;
	}
	public AUL_StringBuilder _2() {
		stringBuilder.append('2');
		return this;
	}
	public AUL_StringBuilder _3() {
		stringBuilder.append('3');
		return this;
	}
	public AUL_StringBuilder _4() {
		stringBuilder.append('4');
		return this;
	}
	public AUL_StringBuilder _5() {
		stringBuilder.append('5');
		return this;
	}
	public AUL_StringBuilder _6() {
		stringBuilder.append('6');
		return this;
	}
	public AUL_StringBuilder _7() {
		stringBuilder.append('7');
		return this;
	}
	public AUL_StringBuilder _8() {
		stringBuilder.append('8');
		return this;
	}
	public AUL_StringBuilder _9() {
		stringBuilder.append('9');
		return this;
	}
	
	/**
	 * Punctuation methods are named after the symbol they append; characters other than ASCII
	 * letters, digits and these five symbols cannot be produced through this class.
	 */
	public AUL_StringBuilder plus() {
		stringBuilder.append('+');
		return this;
	}
	public AUL_StringBuilder slash() {
		stringBuilder.append('/');
		return this;
	}
	public AUL_StringBuilder exclamation() {
		stringBuilder.append('!');
		return this;
	}
	public AUL_StringBuilder colon() {
		stringBuilder.append(':');
		return this;
	}
	/**
	 * Last of the appenders; combined with digits it can build dotted text, so _1().dot()._2()
	 * produces "1.2".
	 */
	public AUL_StringBuilder dot() {
		stringBuilder.append('.');
		return this;
	}
	
}
