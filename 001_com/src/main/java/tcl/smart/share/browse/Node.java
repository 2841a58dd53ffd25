package tcl.smart.share.browse;

/**
 * One cell of DoubleLinked: a value (a file path) and its neighbours.
 */
public class Node {
	/**
	 * The path, held as an Object.
	 */
	public Object value;
	public Node next;
	/**
	 * Null at the list's ends until linked; the constructor sets only value.
	 */
	public Node previou;

	public Node(Object value) {
		this.value = value;
	}
}
