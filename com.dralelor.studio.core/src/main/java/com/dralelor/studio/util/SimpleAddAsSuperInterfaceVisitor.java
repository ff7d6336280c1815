/*
 * Finds the source offset in a given type's declaration where a super-interface name can be
 * inserted. When the visitor is run on an AST, it matches a TypeDeclaration by simple name and
 * records whether that type already lists super-interfaces. It then scans the tokens of that
 * declaration: with interfaces, the offset is the end of the implements keyword, and without them
 * it is just before the opening brace. Callers read getInsertPos and isHasSuperInterfaces after
 * the visit.
 */
package com.dralelor.studio.util;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.compiler.IScanner;
import org.eclipse.jdt.core.compiler.ITerminalSymbols;
import org.eclipse.jdt.core.compiler.InvalidInputException;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.TypeDeclaration;

class SimpleAddAsSuperInterfaceVisitor extends ASTVisitor {
      
      /**
       * Stays -1 when no declaration matched, no fitting token was found or the scan failed.
       */
      int insertPos = -1;
      boolean hasSuperInterfaces = false;
      IType type = null;
      
      public SimpleAddAsSuperInterfaceVisitor(IType type) {
          this.type = type;
      }

      @Override
      public boolean visit(TypeDeclaration node) {
          // Other types of the file are passed over; the nested ones are still searched.
          if (!node.getName().getIdentifier().equals(type.getElementName())) {
              return true;
          }
          // Scanning starts just after the type's name and ends with the declaration, so the first
          // matching token of this declaration sets the position.
          hasSuperInterfaces = !node.superInterfaceTypes().isEmpty();
          
          // The scanner skips comments and whitespace, so only real tokens are compared.
          IScanner scanner = ToolFactory.createScanner(false, false, false, true);
          try {
              scanner.setSource(type.getCompilationUnit().getBuffer().getCharacters());
              // The end of the scan range is inclusive, which is why one is subtracted from the
              // declaration's end.
              scanner.resetTo(node.getName().getStartPosition() + node.getName().getLength(),
                      node.getStartPosition() + node.getLength() - 1);
              try {
                  int token = -1;
                  while ((token = scanner.getNextToken()) != ITerminalSymbols.TokenNameEOF) {

                      if (hasSuperInterfaces) {
                          if (token == ITerminalSymbols.TokenNameimplements) {
                              // Inclusive index of the last letter of implements, so text inserted
                              // after it follows the keyword.
                              insertPos = scanner.getCurrentTokenEndPosition();
                              break;
                          }
                      } else {
                          if (token == ITerminalSymbols.TokenNameLBRACE) {
                              // For "class A {", the brace starts at 8, so insertPos is 7, the
                              // space before it.
                              insertPos = scanner.getCurrentTokenStartPosition()-1;
                              break;
                          }                            
                      }

                  }
              } 
              catch (InvalidInputException e) {
              }
          } 
          catch (JavaModelException e) {
          }
          
          // Children of the matched type are not visited, so the first match keeps its result.
          return false;
      }

      public int getInsertPos() {
          return insertPos;
      }

      public boolean isHasSuperInterfaces() {
          return hasSuperInterfaces;
      }

  }
