// Stand-in for MjSip's org.zoolu.tools.Log: the stack logs through android.util.Log, so this is only a type.
package org.zoolu.tools;

public class Log {
}
