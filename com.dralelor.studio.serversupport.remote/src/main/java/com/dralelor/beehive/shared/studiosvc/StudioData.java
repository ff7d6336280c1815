/*
 * Plain data holders exchanged with the studio service, with public mutable fields and no-argument
 * constructors that pass nulls, false or -1 on to the full constructors. The shared objEq helper
 * gives null-aware equality. Breakpoint and Position use it to compare either their pipeline
 * fields or their script fields, and they pick the pipeline fields whenever this object's
 * pipelineName is set. ScriptThread holds a Position, and DictionaryItem holds
 * DictionaryItemMember entries.
 */
package com.dralelor.beehive.shared.studiosvc;

public class StudioData {
    
    /**
     * Two nulls are equal, a null and a non-null are not, and otherwise o1.equals(o2) decides; for
     * example objEq(null, "a") and objEq("a", null) are both false.
     */
    public static boolean objEq(Object o1, Object o2) {
        if (o1 == null && o2 == null)
            return true;
        if (o1 != null && o2 != null && o1.equals(o2))
            return true;
        return false;
    }
    
    public static class ObjectMember {
        
        /**
         * The three flags are distinct single bits (1, 2, 4), so they can be combined with bitwise
         * OR and tested with AND.
         */
        public static final int OM_VALUES_NONE           = 0x1;
        public static final int OM_VALUES_PRIMITIVE_ONLY = 0x2;
        public static final int OM_VALUES_ALL            = 0x4;
        
		public String key;
		public String toStringValue;
		public String type;
		
		public ObjectMember() {
			this(null, null, null);
		}
		
		public ObjectMember(String key, String str, String type) {
			this.key  = key;
			this.toStringValue = str;
			this.type = type;
		}
		
	}
	
	public static class DictionaryItemMember {
		
		public String memberName;
		public String memberValue;
		
		public DictionaryItemMember() {
			this(null, null);
		}
		
		public DictionaryItemMember(String mName, String mValue) {
			this.memberName  = mName;
			this.memberValue = mValue;
		}
		
	}
	
	public static class DictionaryItem {
		
		public String itemKey;
		public String itemType;
		public String toStringValue;
		/**
		 * Null when built through the no-argument constructor, so check it before iterating.
		 */
		public DictionaryItemMember[] itemMembers = null;
		
		public DictionaryItem() {
			this(null, null, null, null);
		}
		
		public DictionaryItem(String key, String type, String value, DictionaryItemMember[] members) {
			this.itemKey      = key;
			this.itemType     = type;
			this.toStringValue = value;
			this.itemMembers  = members;
		}
		
	}
	
	public static class APIVersion {
		
		public String currentVersion = null;
		public String codeDirectory = null;
		public boolean isActive = false;
		
		public APIVersion() {
			this(null, null, false);
		}
		
		/**
		 * The parameter order (directory, version, flag) differs from the field order above, and
		 * swapping the two strings still compiles.
		 */
		public APIVersion(String codeDirectory, String version, boolean isActive) {
			this.codeDirectory = codeDirectory;
			this.currentVersion = version;
			this.isActive = isActive;
		}
		
	}

	public static class Breakpoint {
    
        public String pipelineName;
        public String nodeId;
    
        public String cartridgeName;
        public String scriptName;
        public int    lineNumber;
    
        /**
         * Every constructor assigns state, so this initializer never survives; the no-argument
         * constructor passes -1.
         */
        public int state = 0;
    
        public Breakpoint() {
    	    this(null, null, -1);
    	}
    
        /**
         * A pipeline breakpoint leaves the script fields null and lineNumber 0.
         */
        public Breakpoint(String pipelineName, String nodeId, int state) {
            this.pipelineName = pipelineName;
            this.nodeId = nodeId;
            this.state  = state;
        }
    
        /**
         * A script breakpoint leaves pipelineName null, which makes equals take the script branch.
         */
        public Breakpoint(String cartridgeName, String scriptName, int line, int state) {
            this.cartridgeName = cartridgeName;
            this.scriptName    = scriptName;
            this.lineNumber    = line;
            this.state  = state;
        }
    
        /**
         * The kind comes from this object only. With pipelineName set, pipeline name, node id and
         * state must match; otherwise, with scriptName set, script, cartridge, line and state must
         * match. With neither name set the result is false, even against itself.
         */
        public boolean equals(Breakpoint bp) {
            if (this.pipelineName != null) {
                if (objEq(this.pipelineName, bp.pipelineName) &&
                    objEq(this.nodeId, bp.nodeId) &&
                    this.state == bp.state) {
                    return true;
                } else {
                    return false;
                }
            } else if (this.scriptName != null) {
                if (objEq(this.scriptName, bp.scriptName) &&
                    objEq(this.cartridgeName, bp.cartridgeName) &&
                    this.lineNumber == bp.lineNumber &&
                    this.state == bp.state) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
        
    }
    
	
	public static class ExceptionInfo {
	    
	    public String exceptionClassName = null;
	    public String exceptionMessage   = null;
	    public String stackTrace         = null;
		
		public ExceptionInfo() {
		    this(null, null, null);
		}
		
		public ExceptionInfo(String exClassName, String exMessage, String stackTrace) {
		    this.exceptionClassName = exClassName;
		    this.exceptionMessage   = exMessage;
		    this.stackTrace         = stackTrace;
		}
		
	}
	
	public static class Position {
        
        /* pipeline type position */
		public String pipelineName;
		public String nodeId;
		public String nextNodeId;
		
		/* script type position */
		public String cartridgeName;
		public String scriptName;
		public String functionName;
		public int    lineNumber;
		
		public Position() {
			this(null, null, null);
		}
		
		public Position(String pipelineName, String nodeId, String nextNodeId) {
			this.pipelineName = pipelineName;
			this.nodeId       = nodeId;
			this.nextNodeId   = nextNodeId;
		}
		
        public Position(String cartridgeName, String scriptName, String functionName, int lineNumber) {
            this.cartridgeName = cartridgeName;
            this.scriptName    = scriptName;
            this.functionName  = functionName;
            this.lineNumber    = lineNumber;
        }
		
		/**
		 * Works like Breakpoint.equals but has no state to compare: pipeline positions also
		 * compare nextNodeId, script positions also compare functionName, and a position with
		 * neither name set equals nothing.
		 */
		public boolean equals(Position pos) {
		    if (this.pipelineName != null) {
    		    if (objEq(pipelineName, pos.pipelineName) &&
    		        objEq(nodeId, pos.nodeId)             &&
    		        objEq(nextNodeId, pos.nextNodeId)) {
    		        return true;
    		    } else {
    		        return false;
    		    }
		    } else if (scriptName != null) {
		        if (objEq(this.scriptName, pos.scriptName) &&
		            objEq(this.cartridgeName, pos.cartridgeName) &&
		            objEq(this.functionName, pos.functionName) &&
		            this.lineNumber == pos.lineNumber) {
		            return true;
		        } else {
		            return false;
		        }
		    }
		    return false;
		}
	}
	
	public static class ScriptThread {
	    public int      threadId;
	    public boolean  isHalted   = false;
	    public Position position;
	    
		/**
		 * Defaults to thread id -1, not halted and no position.
		 */
		public ScriptThread() {
	        this(-1, false, null);
	    }
	    
	    public ScriptThread(int threadId, boolean isHalted, Position position) {
	        this.threadId = threadId;
	        this.isHalted = isHalted;
	        this.position = position;
	    }
	}
	

}
