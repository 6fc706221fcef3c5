package oracle.spatial.rdf.client.cache;

import com.javamex.classmexer.MemoryUtil;

import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.Arrays;

import oracle.spatial.rdf.client.jena.Parameters;
import oracle.spatial.rdf.client.jena.SimpleLog;

/**
 * trie for prefix caching lexical value prefixes for fast lookup
 */
class CacheTrie {

	/**
	 * Compressed trie in which each node holds a label of one or more bytes. Nodes are indexes
	 * into the parallel arrays below. Node 0 is the root and has an empty label.
	 */
	static SimpleLog ms_log = SimpleLog.getLog(CacheTrie.class);

	// buffer for storing all the characters in a string, a directed tree is built from this
	// buffer onto the parent and next sibling arrays
	int arrayInitialLength = 10;
	/**
	 * The label of node n is m_c[m_startChar[n] .. m_startChar[n] + len(n)). After a split, a node
	 * shares its bytes with its parent instead of copying them.
	 */
	ByteBuffer m_c = ByteBuffer.allocate(arrayInitialLength);
	int m_charLast = 0;

	// pointer to parent, first child and next child from parent node
	int [] m_parent = new int [10];
	/**
	 * All node arrays must stay the same length, because ensureArraysCapacity sizes every one of
	 * them by m_parent.length.
	 */
	int [] m_nextChild = new int [arrayInitialLength];
	int [] m_firstChild =  new int [arrayInitialLength];

	int [] m_startChar =  new int [arrayInitialLength];
	// shorts holding the length of the label at each node index
	ByteBuffer m_len = ByteBuffer.allocate(arrayInitialLength * 2);
	/**
	 * Index of the last allocated node. The next node goes to m_last + 1.
	 */
	int m_last = 0;

	boolean m_visited [] = new boolean [100];

	/**
	 * Must run before any insert or lookup. It sets up a root with no parent and no children.
	 */
	void init() {
		m_c.put(0,(byte)'$');
		m_parent[0] = -1;
		m_nextChild[0] = -1;
		m_firstChild[0] = -1;
	}
	
	/**
	 * finds the longest prefix in the trie for the given string
	 * when start position is > 0 , searches the trie for the remaining string
	 * returns the node id of the last leaf node for the prefix
	 * recursive method
	 */
	int findPrefix (final int index, final byte[] val, final int i) {

		// Returns the deepest node whose whole path matches val from i on. A match that ends
		// inside a label does not count. With one child "abc" under the root, "abcd" gives that
		// child and "abx" gives the root.
		if ( val.length == i ) { // nothing to search for at this node
			return index;
		}

		final int childIndex = getChild(index, val[i]);

		if ( childIndex == -1 ) { // no child matches
			vdebug("could not find child node after :" + i +     " for string " + new String (val));
			vdebug("\n");
			return index;
		}

		// we have a match for the first char in the string
		// now try to match string
		// case 1: the matched string is a prefix of the string
		// case 2: the matched string is part of a bigger prefix

		int currIndex = i;
		int lenMatched = 0;

		// start at first matched char

		int childCharIndex = m_startChar [childIndex];

		// compare the string with the child.

		boolean reachedEndofInputString = false;
		boolean charMismatch = false;

		// The label of childIndex ends at its start plus its stored length.
		while (childCharIndex < ( m_len.getShort(2 * (childIndex)) +  (m_startChar[childIndex]))) {
			if ((currIndex) == val.length) {
				reachedEndofInputString = true;
				break;
			}

			if (m_c.get(childCharIndex++) != val[currIndex++]) {
				charMismatch = true;
				break;
			}

			lenMatched++;
		}

		if (!reachedEndofInputString && !charMismatch) {
			// The whole label matched, so the search continues below it with the rest of the
			// input.
			return findPrefix(childIndex, val, i + lenMatched);
		}
		
		vdebug("only a partial match after :" + i +  " for string " +new String (val));
		vdebug("\n");
		return index;
	}

	int findPrefixLengthInBytes (int leafIndex ) {

		int len = 0;

		// The root label is empty, so stopping at index 0 loses nothing.
		while ( leafIndex > 0) { // walk from leaf to root node
			len += m_len.getShort(leafIndex * 2 );
			leafIndex = m_parent[leafIndex];
		}

		return len;
	}

	/**
	 * update parent and next sibling for the node index with the new index for the inserted node
	 */
	private void updateParent( final int index, final int childIndex, final int newIndex ) {

		// find the sibling and update

		// first update first child

		int tmpIndex = m_firstChild[index];

		// If childIndex is the first child, the new node takes its place there; otherwise the loop
		// finds the sibling link that points at it. Either way the new node inherits childIndex's
		// next sibling, so this must run before that link is cleared.
		if ( tmpIndex == childIndex) {
			m_firstChild[index] = newIndex;
			m_nextChild[ newIndex ] = m_nextChild[childIndex];
		}

		// update next child for alternate children
		while ( m_nextChild[tmpIndex] != -1) {

			if ( m_nextChild[tmpIndex] == childIndex ) {
				m_nextChild[tmpIndex] = newIndex;
				m_nextChild[newIndex] = m_nextChild[childIndex];
			}
			tmpIndex = m_nextChild [tmpIndex];
		}
	}

	/**
	 * find child node for the given char
	 */
	private int getChild ( final int index, final byte b) {

		int tmpIndex = m_firstChild[index];

		while ( tmpIndex != -1 ) {
			// Siblings start with distinct bytes, so comparing the first label byte selects at
			// most one child.
			if (m_c.get(m_startChar[tmpIndex]) == b ) {
				return tmpIndex;
			}

			tmpIndex = m_nextChild [tmpIndex];
		}

		return -1;
	}

	private void ensureArraysCapacity(final int minCapacity) {

		int oldCapacity = m_parent.length;

		if (minCapacity > oldCapacity) {
			// Grows by about 11%, for example from 10 to 12, or jumps straight to minCapacity if
			// that is larger.
			int newCapacity = (oldCapacity * 10) / 9 + 1;
			if( newCapacity < minCapacity)
				newCapacity = minCapacity;

			m_parent = Arrays.copyOf( m_parent, newCapacity);
			m_firstChild = Arrays.copyOf( m_firstChild, newCapacity);
			m_nextChild = Arrays.copyOf( m_nextChild, newCapacity);
			m_startChar = Arrays.copyOf( m_startChar, newCapacity);
			
			// m_len comes from allocate and is therefore array-backed. It holds two bytes per
			// node.
			m_len = ByteBuffer.wrap(Arrays.copyOf(m_len.array(), newCapacity * 2));
		}
	}
	private int createNewNode(final int startIdx, final byte[] val, final int parentIdx) {
		// Reserves room for the whole rest of the input, which becomes this node's label.
		m_c= MidtierCache.ensureBufferCapacity( m_c,  (m_charLast + val.length - startIdx ) );

		// Makes index m_last + 1 valid in every node array.
		ensureArraysCapacity(m_last+2);
		
		short len = 0;

		for (int ind =  startIdx; ind < val.length ; ind++) {
			m_c.put(m_charLast++ , val[ind]); 
			len++;
		}

		m_last++;
		m_startChar[m_last] = m_charLast - len;
		m_len.putShort(m_last * 2 , len);
		m_parent[m_last] = parentIdx;
		m_firstChild[m_last] = -1;
		m_nextChild[m_last] = -1;
		return m_last;
	}

	/**
	 * insert a node into the trie and update parent- children links and character array
	 * in suffix buffer
	 */
	int insertInTrie (final int nodeIdx, final byte[] arrInput, final int curInputIdx) {

		// Returns the node whose root path spells exactly the input. An empty remaining input
		// returns nodeIdx itself.
		if ( arrInput.length == curInputIdx ) { // nothing left to insert
			return nodeIdx;
		}

		final int childIndex = getChild(nodeIdx, arrInput[curInputIdx]);

		if (childIndex == -1) { // no child matches create new node

			// The new node is only attached to its parent here. Sibling linking follows below.
			final int newNodeIdx = createNewNode(curInputIdx, arrInput, nodeIdx);

			// update the siblings
			if (m_firstChild[nodeIdx] != -1) {
				int tmpIndex = m_firstChild[nodeIdx];

				while (tmpIndex != -1) {
					if ( m_nextChild[tmpIndex] == -1 ) {
						m_nextChild[tmpIndex] = newNodeIdx;
						break;
					}
					tmpIndex = m_nextChild [tmpIndex];
				}
			}
			else
				m_firstChild[nodeIdx] = newNodeIdx;

			vdebug("inserted node:");
			printNodeChar( newNodeIdx );
			vdebug("\n");
			vdebug("parent of inserted node:");
			printNodeChar( m_parent[newNodeIdx] );
			vdebug("\n");

			return newNodeIdx;

		} // child node exists

		// we have a match for the first char in the string
		// now try to match string
		// case 1: the matched string is a prefix of the string
		// case 2: the matched string is part of a bigger prefix

		int currIndex = curInputIdx;
		int lenMatched = 0;

		int childCharIndex = m_startChar [childIndex];

		// compare the string with the child.
		boolean reachedEndofInputString = false;
		boolean charMismatch = false;

		while (childCharIndex < (m_len.getShort(2 * (childIndex)) +  m_startChar[childIndex])) {

			if ( currIndex == arrInput.length ) {
				reachedEndofInputString = true;
				break;
			}

			if (m_c.get(childCharIndex++) != arrInput[currIndex++]) {
				charMismatch = true;
				break;
			}

			lenMatched++;
		}

		if (!reachedEndofInputString && !charMismatch) { // move to matched child
			return insertInTrie(childIndex, arrInput, curInputIdx + lenMatched);
		}
		
		// Split case: the matched part of the child's label moves into a new common-prefix node
		// between nodeIdx and childIndex. lenMatched is at least 1, because getChild already
		// matched the first byte.
		ensureArraysCapacity( m_last + 2 );

		m_last++; // add position in node array for the common prefix
		final int commonPrefixIdx = m_last;

		m_startChar[commonPrefixIdx] = m_startChar[childIndex];
		m_len.putShort(2 * commonPrefixIdx, (short) (lenMatched)); // intersection of input and child label

		m_parent[commonPrefixIdx] = nodeIdx;
		m_nextChild[commonPrefixIdx] = -1;

		// the common prefix node takes the place of the existing child
		updateParent(nodeIdx, childIndex, commonPrefixIdx);

		m_parent[childIndex] = commonPrefixIdx;
		// The old child keeps its bytes in m_c. Only its start moves past the part now held by the
		// common node.
		m_startChar[childIndex] = m_startChar[childIndex] + lenMatched;
		m_len.putShort(2 * childIndex,  (short) (m_len.getShort(2 * childIndex) - (short)lenMatched)); // old length minus the matched part now held by the parent

		m_firstChild[commonPrefixIdx] = childIndex;
		// The old child keeps its own children, whose parent links still point at it.
		// The old child becomes the first child of the common node. Its previous sibling link was
		// already passed on by updateParent.
		m_nextChild[childIndex]=-1;

		// Example: child "abcd" with input "abxy" gives common node "ab", old child "cd" and new
		// child "xy".
		if (charMismatch) { // add new node to this node for mismatched char
			// create new node for mismatch char
			final int newChildIndex = createNewNode(currIndex - 1, arrInput, commonPrefixIdx);
			m_nextChild[childIndex] = newChildIndex;

			vdebug("inserted common prefix node:");
			printNodeChar( commonPrefixIdx );
			vdebug("\n");
			vdebug("parent of common prefix node:");
			printNodeChar( m_parent[commonPrefixIdx] );
			vdebug("\n");
			vdebug("inserted new child node:");
			printNodeChar( newChildIndex );
			vdebug("\n");
			vdebug("parent of new childnode:");
			printNodeChar( m_parent[newChildIndex] );
			vdebug("\n");

			return newChildIndex;
		}

		vdebug("inserted common prefix node:");
		printNodeChar( commonPrefixIdx );
		vdebug("\n");
		vdebug("parent of common prefix node:");
		printNodeChar( m_parent[commonPrefixIdx] );
		vdebug("\n");

		return commonPrefixIdx;
	}

	/**
	 * Logged only when the super-verbose parameter is on.
	 */
	protected void vdebug( String string) {
		if (Parameters.getInstance().isSuperVerboseOn())
			ms_log.debug(string);
	}

	protected void debug( String string) {
		if ( ms_log.isDebugEnabled() )
			ms_log.debug(string);
	}

	public void debug (final int index) {
		// debug mode
		if ( !Parameters.getInstance().isVerboseDebugOn()) {
			return;
		}

		if (index >= m_visited.length)
			m_visited = Arrays.copyOf(m_visited, Math.max(m_parent.length, index + 1));

		// m_visited keeps each node from being printed more than once.
		if (!m_visited [index] ) // prevent cycle
			printNode( index );

		int tmpIndex = m_firstChild[index];

		if ( tmpIndex != -1 ) {
			debug( tmpIndex );
			while ( tmpIndex != -1 ){
				debug(tmpIndex);
				tmpIndex = m_nextChild [tmpIndex];
			}
		}
	}

	private void printNode( final int index ) {

		if ( !ms_log.isDebugEnabled() )
			return;

		m_visited[index] = true;

		vdebug("node:");

		printNodeChar(index);

		vdebug(", parent: ");

		printNodeChar( m_parent[index]);

		vdebug(", children: ");

		int tmpIndex = m_firstChild[index];

		if ( tmpIndex != -1 ) {
			printNodeChar( tmpIndex) ;
			vdebug(", ");
		}

		while ( tmpIndex != -1 && m_nextChild[tmpIndex] != -1)  {
			printNodeChar( m_nextChild [tmpIndex]);
			vdebug(", ");

			tmpIndex = m_nextChild [tmpIndex];
		}

		vdebug("\n");
	}

	private void printNodeChar(final int index) {

		if ( !ms_log.isDebugEnabled() )
			return;

		// The root's parent is -1.
		if ( index == -1)
			return;

		byte[] barr = new byte [m_len.getShort(index * 2)];	

		for (int i = m_startChar[index] ; i < m_startChar[index] + m_len.getShort(index * 2); i++) {
			barr [i - m_startChar[index]] = m_c.get(i);
		}
		vdebug(new String (barr));
	}

	int leafNodesHelper( int index) {

		int sum = 0;

		int tmpIndex = m_firstChild[index];

		// A node without children counts as a leaf, so a trie holding only the root reports 1.
		if ( tmpIndex == -1) {
			return 1;
		}

		while ( tmpIndex != -1 ) {
			sum += leafNodesHelper(tmpIndex);
			tmpIndex = m_nextChild [tmpIndex];
		}

		return sum;
	}

	public int totalLeafNodes() {
		return leafNodesHelper(0);
	}

	public int lastCharBufferIndex () {
		return m_charLast;
	}

	public int lastTrieNodeIndex () {
		return m_last;
	}

	public int totalNodes() {
		return totalNodesHelper(0);
	}

	int totalNodesHelper(final int index){

		// Counts the nodes reachable from index, including index itself.
		int sum = 1;

		int tmpIndex = m_firstChild[index];

		if ( tmpIndex == -1) {
			return sum;
	
		}

		while ( tmpIndex != -1 ) {
			sum += totalNodesHelper(tmpIndex);
			tmpIndex = m_nextChild [tmpIndex];
		}

		return sum;
	}

	public void printStats(PrintWriter pw) {

		pw.println("total size char buffer:" + lastCharBufferIndex());
		pw.println("total size nodes buffer:" + lastTrieNodeIndex());

		pw.println("total mem size of trie: " + MemoryUtil.deepMemoryUsageOf(this));
		pw.println("total mem size of char buffer: " + MemoryUtil.deepMemoryUsageOf(m_c));
		pw.println("total mem size of parent : " + MemoryUtil.deepMemoryUsageOf(m_parent));
		pw.println("total mem size of first child : " + MemoryUtil.deepMemoryUsageOf(m_firstChild));
		pw.println("total mem size of next child : " + MemoryUtil.deepMemoryUsageOf(m_nextChild));
		pw.println("total mem size of len : " + MemoryUtil.deepMemoryUsageOf(m_len));
		pw.println("total mem size of startchar : " + MemoryUtil.deepMemoryUsageOf(m_startChar));

		pw.println("total nodes in trie:" + totalNodes());
		pw.println("leaf nodes in trie:" + totalLeafNodes());
	}

	StringBuilder getUriPrefix (int leafIndex) {

		StringBuilder sb = new StringBuilder();

		// Labels are copied from leaf to root into one byte array, each placed before the one
		// copied previously, and the array is decoded once at the end. A leaf "cd" under "ab"
		// gives "abcd".
		byte [] barr = new byte[findPrefixLengthInBytes(leafIndex)];
		int end = barr.length;

		while (leafIndex != -1) { // walk from leaf to root node

			try {
				final int len = m_len.getShort(leafIndex * 2);
				end -= len;

				for ( int i = 0; i < len; i++) {
					barr[end + i] = m_c.get(m_startChar[leafIndex] + i);
				}

				leafIndex = m_parent[leafIndex];
			}
			catch ( final Exception e) {
				debug("getURI exception for leafIndex:" + leafIndex);
				// Logs the node index, then rethrows the exception unchecked.
				throw new RuntimeException(e);
			}

		}

		sb.append(new String(barr));
		
		return sb;
	}
	
	long estimateMemUsage() {
		long totalMem = 0;
		// Counts four bytes per int entry. Unlike the partition estimate, no array headers are
		// added.
		totalMem+=m_startChar.length * 4;
		totalMem+=m_parent.length * 4;
		totalMem+=m_firstChild.length * 4;
		totalMem+=m_nextChild.length * 4;
		// m_len is not counted
		totalMem+=m_c.capacity();
		return totalMem;
	}

}
