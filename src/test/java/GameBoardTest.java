import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameBoardTest{
	@BeforeClass
	public static void start() throws Exception{
		Phone.start();
	}
	
	@Test
	public void everyDaysSolutionClearsItWithinTheAllowance() throws Exception{
		GameCanvas canvas=new GameCanvas(null);
		GameBoard board=new GameBoard(canvas);
		for(int level=0;level<20;level++){
			board.loadLevel(level, false);
			int[][] solution=GameBoard.solutions[level];
			assertTrue(solution.length<=canvas.movesLeft&&canvas.movesLeft<=15);
			for(int i=0;i<solution.length;i++){
				assertTrue(board.remaining>0);
				board.addDrop(solution[i][0], solution[i][1]);
				for(int t=0;t<50&&!canvas.canPlace;t++){
					board.update();
				}
				assertTrue(canvas.canPlace);
			}
			assertEquals("day "+(level+1), 0, board.remaining);
		}
	}
	
	@Test
	public void dropsGrowBurstAndChain() throws Exception{
		GameCanvas canvas=new GameCanvas(null);
		GameBoard board=new GameBoard(canvas);
		board.loadLevel(0, false);
		int[][] cells=(int[][])Phone.get(board, "cells");
		for(int y=0;y<6;y++){
			for(int x=0;x<6;x++){
				cells[y][x]=0;
			}
		}
		cells[0][0]=4;
		cells[0][2]=4;
		cells[3][0]=1;
		board.remaining=3;
		board.addDrop(5, 5);//空格
		assertTrue(canvas.canPlace);
		assertEquals(3, board.remaining);
		board.addDrop(0, 3);//长大
		assertEquals(2, cells[3][0]);
		assertTrue(canvas.canPlace);
		board.addDrop(0, 0);//破裂
		assertEquals(0, cells[0][0]);
		assertEquals(2, board.remaining);
		assertFalse(canvas.canPlace);
		board.update();
		// The droplets going up and left left the board, the other two fly on.
		assertEquals(2, Phone.number(board, "dropCount"));
		board.update();
		assertEquals(1, board.remaining);//连锁
		for(int t=0;t<10&&!canvas.canPlace;t++){
			board.update();
		}
		assertTrue(canvas.canPlace);
		assertEquals(3, cells[3][0]);
		assertEquals(1, board.remaining);
	}
}
