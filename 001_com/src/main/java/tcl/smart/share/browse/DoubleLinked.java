/*
 * Keeps a doubly linked chain of Node objects reached through head, with Length counting the
 * linked nodes. Every add, insert and delete sets next and previou together so the chain reads the
 * same in both directions. Positions are 1-based: getNode walks from head, so position 1 is the
 * head and position Length is the tail, and deleteNode, insertNode and deleteAll all locate their
 * node through that walk. getLast also walks from head, so appending or removing at the tail costs
 * a full pass over the chain.
 */
package tcl.smart.share.browse;

public class DoubleLinked {
	private Node head;
	/**
	 * Count of linked nodes, raised by each add or insert and lowered by each delete; deleteAll
	 * uses it as the position of the current tail.
	 */
	private int Length = 0;

	/**
	 * 本方法功能用于双向链表首部添加一个节点
	 * 
	 * @param node
	 *            要添加的节点
	 * 
	 * */
	public void addHead(Node node) {
		if (head == null) {
			head = node;
		} else {
			// The old head becomes the second node, so both of its links are set before head moves
			// to the new node.
			node.next = head;
			head.previou = node;
			head = node;
		}
		Length++;
	}

	/**
	 * 方法功能用于双向链表尾部添加一个节点
	 * 
	 * @param node
	 *            要添加的节点
	 * 
	 * */
	public void addLast(Node node) {
		if (head == null) {
			head = node;
		} else {
			Node last = getLast();
			last.next = node;
			node.previou = last;
		}
		Length++;
	}

	/**
	 * 方法功能删除链表中的节点
	 * 
	 * 
	 * */
	public void deleteAll() {
		// Position Length names the last node, so each call unlinks the tail and lowers Length
		// until it reaches 0.
		while (Length > 0) {
			deleteNode(Length);
		}
		Length = 0;
		head = null;
	}

	/**
	 * 
	 * 方法删除双向链表首部第一个节点
	 * 
	 * @return 返回从链表中删除的节点
	 * 
	 * */
	public Node deleteHead() {
		Node head = getHead();
		if (hasNext(head)) {
			this.head = head.next;
			this.head.previou = null;
		} else {
			this.head = null;
		}
		Length--;
		return head;
	}

	/**
	 * 
	 * 方法删除双向链表尾部第一个节点
	 * 
	 * @return 返回从链表中删除的节点
	 * 
	 * */
	public Node deleteLast() {
		Node last = getLast();
		Node prev = last.previou;
		if (prev == null) {
			this.head = null;
		} else {
			prev.next = null;
		}
		Length--;
		return last;
	}

	/**
	 * 
	 * 方法删除双向链表中指定的节点
	 * 
	 * @param index
	 *            要删除节点的索引号 @ 返回被删除节点
	 * */
	public Node deleteNode(int index) {
		// The four checks below cover a head with a successor, a tail, a sole node and a middle
		// node, and exactly one of them holds; the removed node keeps its own links.
		Node node = getNode(index);
		Node prev = node.previou;
		Node next = node.next;
		if (prev == null && next != null) {
			head = next;
			head.previou = null;
		}
		if (prev != null && next == null) {
			prev.next = null;
		}
		if (prev == null && next == null) {
			head = null;
		}
		if (prev != null && next != null) {
			prev.next = next;
			next.previou = prev;
		}
		Length--;
		return node;
	}

	/**
	 * 同方法功能获取双向链表的首部第一个节点
	 * 
	 * @return 获取首节点信息
	 * 
	 * */
	public Node getHead() {
		return (null == head) ? null : head;
	}

	/**
	 * 同方法功能获取双向链表的尾部第一个节点
	 * 
	 * @return 获取尾节点信息
	 * 
	 * */
	public Node getLast() {
		Node last = null;
		boolean flag = true;
		if (head != null) {
			Node curNode = head;
			while (flag) {
				if (hasNext(curNode)) {
					curNode = curNode.next;
				} else {
					last = curNode;
					flag = false;
				}
			}
			return last;
		} else {
			return null;
		}
	}

	/**
	 * 同方法功能获取当前节点的下一个节点
	 * 
	 * @param node
	 *            当前节点 @ 当前下一个节点
	 * 
	 * */
	public Node getNext(Node node) {
		return node.next;
	}

	/**
	 * 方法功能获取指定位置的节点
	 * 
	 * @param index
	 *            节点索引号
	 * @return 指定索引的节点信息
	 * */
	public Node getNode(int index) {
		// Each pass records the current node in node1 before stepping, so after index passes node1
		// is the index-th node; for A,B,C and index 3 it records A, B, then C and returns C. An
		// index of 0 or an empty list gives null, and an index past the end gives null once
		// curNode runs out.
		Node node = null;
		Node node1 = null;
		int i = 0;
		if (head != null) {
			Node curNode = head;
			while (i < index) {
				if (curNode == null) {
					return node;
				}
				node1 = curNode;
				if (hasNext(curNode)) {
					curNode = curNode.next;
				} else {
					curNode = null;
				}
				i++;
			}
			return node1;
		} else {
			return node;
		}
	}

	/**
	 * 方法获取上一个节点信息
	 * 
	 * @param node
	 *            当前的节点
	 * 
	 * @return 当前节点的上一个节点
	 * */
	public Node getPrev(Node node) {
		return node.previou;
	}

	/**
	 * 方法判断当前节点的下一个节点是否为空
	 * 
	 * @param node
	 *            当前的节点
	 * 
	 * @return 当下一个节点存在的时候返回true
	 * */
	public boolean hasNext(Node node) {
		// A null node gives false, which lets getLast and deleteHead call this without checking
		// for null first.
		return (node != null) && (node.next != null) ? true : false;
	}

	/**
	 * 方法判断当前节点的上一个节点是否为空
	 * 
	 * @param node
	 *            当前的节点
	 * 
	 * @return 当前一个节点存在的时候返回true
	 * */
	public boolean hasPrev(Node node) {
		return (node != null) && (node.previou != null) ? true : false;
	}

	/**
	 * 方法功能实现插入节点
	 * 
	 * @param index
	 *            指定插入前一个索引号
	 * @param node
	 *            要插入的节点
	 * */
	public void insertNode(int index, Node node) {
		// Splices node in front of the node at this 1-based position, so node takes that position
		// and the old occupant moves one place further from head.
		Node indexNode = getNode(index);
		Node prev = indexNode.previou;
		prev.next = node;
		node.previou = prev;
		node.next = indexNode;
		indexNode.previou = node;
		Length++;
	}

}
