/*
 * Declares no members; implementing it adds only InterCommon's constants.
 */
package jp.co.fentero.javacat.Include;

public interface InterLibconf extends InterCommon{
}
