// Stand-in for MjSip's org.zoolu.tools.Log: only a type here (the stack reports its errors on System.err).
package org.zoolu.tools;

public class Log {
}
