/*
 * Builds a byte trie in which each node holds one byte, stored in m_bbLexVals at the node's own
 * index, with node 0 as the root marker. Children form a list from m_firstChild through
 * m_nextChild, and m_parent links each node upward. insertInTrie adds one node per unmatched byte,
 * and findPrefix returns the deepest matching node. getUriPrefix rebuilds a node's bytes by
 * walking parents to the root. The other methods count nodes and estimate memory.
 */
package oracle.spatial.rdf.client.cache;

import com.javamex.classmexer.MemoryUtil;

import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.util.Arrays;

import oracle.spatial.rdf.client.jena.Parameters;
import oracle.spatial.rdf.client.jena.SimpleLog;

class CacheTrieSingleChar {
  
  static SimpleLog ms_log = SimpleLog.getLog(CacheTrieSingleChar.class);
  int arrayInitialLength = 1024;

  ByteBuffer m_bbLexVals = ByteBuffer.allocate(arrayInitialLength);

  int [] m_parent = new int [arrayInitialLength];
  int [] m_nextChild = new int [arrayInitialLength];
  int [] m_firstChild =  new int [arrayInitialLength];

  int m_last = 0;
  
  int m_size = 0;
  
  int m_singleChild = 0;

  public CacheTrieSingleChar() {
    m_bbLexVals.put(0,(byte)'$');
    m_parent[0] = -1;
    m_nextChild[0] = -1;
    m_firstChild[0] = -1;
  }
  
  private void ensureArraysCapacity(final int minCapacity) {
	  
	// The node index doubles as the byte index, so the byte buffer must grow with the node arrays.
	m_bbLexVals = MidtierCache.ensureBufferCapacity(m_bbLexVals, minCapacity);

    int oldCapacity = m_parent.length;

    if (minCapacity > oldCapacity) {
      // Grows by about one ninth, so 1024 becomes 10240 / 9 + 1 = 1138, or straight to minCapacity
      // when that is larger.
      int newCapacity = (oldCapacity * 10) / 9 + 1;
      if( newCapacity < minCapacity)
        newCapacity = minCapacity;

      m_parent = Arrays.copyOf( m_parent, newCapacity);
      m_firstChild = Arrays.copyOf( m_firstChild, newCapacity);
      m_nextChild = Arrays.copyOf( m_nextChild, newCapacity);
    }
  }

  int insertInTrie (final int nodeIdx, final byte[] arrInput, final int curInputIdx) {

    // The limit is checked at every recursion step. If it is crossed partway through a value, the
    // nodes already added stay and -1 is still returned.
    if (m_last > Parameters.getInstance().getMaxNodesPerTrie())
      return -1;

    if ( arrInput.length == curInputIdx ) { // nothing left to insert
      return nodeIdx;
    }

    int childIndex = getChild(nodeIdx, arrInput[curInputIdx]);

    if (childIndex == -1) { // no child matches create new node
      
    	// Asking for m_last + 2 leaves room for index m_last + 1, which the increment below makes
    	// the new node.
    	this.ensureArraysCapacity(m_last+2);
      
      m_last++;
      m_bbLexVals.put(m_last, arrInput[curInputIdx]);
      m_parent[m_last] = nodeIdx;
      m_firstChild[m_last] = -1;
      m_nextChild[m_last] = -1;

      // update the siblings
      if ( m_firstChild[nodeIdx] != -1) {

        // New nodes go at the end of the sibling list, so getChild tries children in insertion
        // order.
        int tmpIndex = m_firstChild[nodeIdx];

        while ( tmpIndex != -1 ) {
          if ( m_nextChild[tmpIndex] == -1 ) {
            m_nextChild[tmpIndex] = m_last;
            m_nextChild[m_last] = -1;
            break;
          }
          tmpIndex = m_nextChild [tmpIndex];
        }
      }
      else {
        m_firstChild[nodeIdx] = m_last;
        m_nextChild[m_last] = -1;
      }
      
      childIndex = m_last;
    }

    // Recurses one byte at a time, whether the child was found or just created, and ends at the
    // node for the final byte.
    return insertInTrie(childIndex, arrInput, curInputIdx + 1);
  }
  
  int findPrefixLengthInBytes (int leafIndex ) {

			int len = 0;

			// Stops at index 0, so the root marker is not counted; a node three levels below the
			// root gives 3.
			while ( leafIndex > 0) { // walk from leaf to root node
				len += 1; // each node holds a single byte
				leafIndex = m_parent[leafIndex];
			}

			return len;
  }
  
  private int getChild ( final int index, final byte b) {

    int tmpIndex = m_firstChild[index];

    while ( tmpIndex != -1 ) {
      if (m_bbLexVals.get(tmpIndex) == b ) {
        return tmpIndex;
      }
      
      tmpIndex = m_nextChild [tmpIndex];
    }
    
    return -1;
  }

  int findPrefix (final int index, final byte[] val, final int i) {
    
    if ( val.length == i ) { // nothing to search for at this node
      return index;
    }
    
    // Returns the root (0) when not even the first byte matches.
    int childIndex = getChild(index, val[i]);
    
    if ( childIndex == -1 ) { // no child matches
      return index;
    }
    
    return findPrefix(childIndex, val, i + 1);
    
  }
  
  int totalNodes() {
    return totalNodesHelper(0);
  }
    
  /**
   * Read once when the class loads, while vdebug asks Parameters again on every call.
   */
  static boolean m_sbVDebug = Parameters.getInstance().isSuperVerboseOn();
  
  protected boolean isVDebug() { return m_sbVDebug; }

  protected void vdebug( String string) {
    if (Parameters.getInstance().isSuperVerboseOn())
      ms_log.debug(string);
  }

  protected void debug( String string) {
    if ( ms_log.isDebugEnabled() )
      ms_log.debug( string );
  }

  int totalNodesHelper(final int index){

    int sum = 1;

    int tmpIndex = m_firstChild[index];
    
    // The root has parent -1 and is skipped. m_singleChild is a field, so each totalNodes call
    // adds to it again.
    if (m_parent[index] >= 0) { // count nodes whose parent's first child has no sibling
    	int childIndex = m_firstChild[m_parent[index]];
    	if (m_nextChild [childIndex] ==-1)
    		m_singleChild++;
    }
    	
    if ( tmpIndex == -1) {
      return sum;

    }

    while ( tmpIndex != -1 ) {
      sum += totalNodesHelper(tmpIndex);
      tmpIndex = m_nextChild [tmpIndex];
    }

    return sum;
  }


  StringBuilder getUriPrefix (int leafIndex) {

	  
	int len = findPrefixLengthInBytes(leafIndex);
	byte[] arr = new byte[len];

	int i = 0;
	while (leafIndex != -1) { // walk from leaf to root node

		byte b = m_bbLexVals.get(leafIndex);

		// The parent walk ends at -1 after visiting the root, whose marker byte is left out.
		if ( leafIndex > 0 ) // skip the root marker
			arr[i++] = b;

		leafIndex = m_parent[leafIndex];
	}

	// bytes were collected leaf first, reverse them
	i = 0;
	// Swaps ends toward the middle: for "abc" collected as c, b, a, mid is 1, and one swap of
	// positions 0 and 2 gives a, b, c.
	int mid = len >> 1; // div 2
	int j = len - 1;

	while (i < mid) {
		byte tmp = arr[i];
		arr[i] = arr[j];
		arr[j] = tmp;
		i++;
		j--;
	}

	final StringBuilder sb = new StringBuilder();
	
	sb.append(new String(arr));
	
	return sb;
  }
  
  public int size() {
	  return m_size;
  }
  int leafNodesHelper( int index) {

    int sum = 0;

    int tmpIndex = m_firstChild[index];

    // A node with no children counts as one leaf, so an empty trie reports 1 for the root.
    if ( tmpIndex == -1) {
      return 1;
    }

    while ( tmpIndex != -1 ) {
      sum += leafNodesHelper(tmpIndex);
      tmpIndex = m_nextChild [tmpIndex];
    }

    return sum;
  }
  
  int totalLeafNodes() {
	  return leafNodesHelper(0);
  }
  
  int lastTrieNodeIndex () {
    return m_last;
  }
  
  int numSingleChildren() {
	  // Holds a value only after totalNodes has run, for example through printStats.
	  return m_singleChild;
  }
  
  long estimateMemUsage() {
		long totalMem = 8; // 8 bytes overhead
		totalMem += 12 + m_parent.length * (Integer.SIZE / 8);
		totalMem += 12 + m_firstChild.length * (Integer.SIZE / 8);
		totalMem += 12 + m_nextChild.length * (Integer.SIZE / 8);
		totalMem += 12 + m_bbLexVals.capacity();
		return totalMem;
  }
  
  public void printStats(PrintWriter pw) {

    pw.println("total size nodes buffer:" + lastTrieNodeIndex());

    pw.println("total mem size of trie: " + MemoryUtil.deepMemoryUsageOf(this));
    pw.println("total mem size of char buffer: " + MemoryUtil.deepMemoryUsageOf(m_bbLexVals));
    pw.println("total mem size of parent : " + MemoryUtil.deepMemoryUsageOf(m_parent));
    pw.println("total mem size of first child : " + MemoryUtil.deepMemoryUsageOf(m_firstChild));
    pw.println("total mem size of next child : " + MemoryUtil.deepMemoryUsageOf(m_nextChild));

    pw.println("total nodes in trie:" + totalNodes());
    pw.println("leaf nodes in trie:" + totalLeafNodes());
  }

  
}
