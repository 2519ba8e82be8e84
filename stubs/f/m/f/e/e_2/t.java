/* Stand-in for an obfuscated event of another version's library (type only): asks CheckMessagesService to stop. */
package f.m.f.e.e_2;

public class t {
}
