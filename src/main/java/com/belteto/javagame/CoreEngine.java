/*
 * Runs a two-player mahjong game over a 136-tile wall; player 1's moves come from ai(), and both
 * players act through playerAction. initGame sets up the game, and initPlay shuffles and deals
 * each hand. A turn moves actStep from 0 to 1 with a draw or a claim, then to 2 with a discard,
 * and at 2 switchTurn passes play on. analysis() rebuilds shared counters, meld marks and waiting
 * tiles for players[turn]; ai(), the ready and win actions and winning() all read that state, so
 * it must be recomputed before they use it. updateTile2Paint turns hands, melds and the latest
 * discard into image indexes and screen positions.
 */
package com.belteto.javagame;

import java.util.Random;

public class CoreEngine
{
	/**
	 * Hand counter within a level. Its parity sets the starting turn in initPlay, a win or an
	 * exhausted wall adds one, and a value above 4 makes initPlay close the level.
	 */
	public byte playID;
	/**
	 * Code of the last action: 0 chow, 1 pung, 2 kong, 3 ready, 4 win on a discard, 5 draw, 6
	 * discard, and 7 after a self-drawn win.
	 */
	private byte act;
	/**
	 * 0 for player 0, whose ready flag is ting1 and whose wins add to num_win and chips; 1 for the
	 * player driven by ai().
	 */
	public byte turn;
	/**
	 * One more than the column of the latest discard in tile2Paint_discard. Discarding cycles it
	 * through 1 to 18, and claiming a discard takes one back.
	 */
	public byte num_discard;
	/**
	 * Message ids for the interface, valid up to num_notice; each action rewrites them from index
	 * 0.
	 */
	public byte[] notice;
	public byte num_notice;
	/**
	 * Screen positions as x,y pairs: slot s sits at indexes 2s and 2s+1, and row 3 of every
	 * tile2Paint array stores such slots.
	 */
	public short[] tilePos;
	/**
	 * Pattern ids found by winning(); the first num_hu_points are valid.
	 */
	public byte[] hu_points;
	public byte num_hu_points;
	/**
	 * Count owned per item index; each is bought at item_price of the same index through
	 * itemHandler.
	 */
	public byte[] player_item;
	public byte level;
	public byte levelPassed;
	public int chipsPerPoint;
	public int chips;
	/**
	 * Next expected action: 5 for a draw, 6 for a discard.
	 */
	public byte actToDo;
	/**
	 * Set to 1 whenever a hand ends while playID is odd.
	 */
	public byte game_mode;
	/**
	 * For each painted tile, row 0 is an image index, rows 1 and 2 are x and y, and row 3 is the
	 * tilePos slot. The five arrays cover player 0's hand and exposed tiles, player 1's hand and
	 * exposed tiles, and the discards, in that order.
	 */
	public int[][] tile2Paint_pfd,tile2Paint_pfu,
	tile2Paint_nfd,tile2Paint_nfu,tile2Paint_discard;
	public byte num_win;
	/**
	 * 1 paints player 1's hand face up; it is set by item 3 and whenever a hand ends.
	 */
	public byte transparency;
	public byte ai_called;
	public int chips_win;
	public int[] item_price;
	/**
	 * Ready flags for player 0 and player 1; ai() tries to win only after ting2 is set.
	 */
	public byte ting1,ting2;
	/**
	 * Wall index of the last tile taken. It is 25 right after the deal, which uses indexes 0 to
	 * 25, and 0 between hands, which several checks treat as no hand running.
	 */
	public int drawIndex;
	public byte tile_num_pfd;
	public byte tile_num_nfd;
	public byte tile_num_pfu;
	public byte tile_num_nfu;
	/**
	 * Time of the last AI move, or of the moment play passed to player 1.
	 */
	public long timeOfLastMovement;
	/**
	 * Counters rebuilt by analysis() and read by ai() and winning(). Kinds are told apart by
	 * tile/9: 0 circles, 1 bamboo, 2 characters, 3 winds (27–30) and dragons (31–33). The one_nine
	 * counters cover suited tiles whose tile%9 is 0 or 8.
	 */
	private byte num_wind,num_dragon,num_circle,num_bamboo,
	num_char,num_wind_dragon,num_one_nine,
	num_one_nine_circle,num_one_nine_bamboo,
	num_one_nine_char,num_triplet,num_sequence,
	num_hidden_triplet,num_pair,num_circle_sequence,
	num_bamboo_sequence,num_char_sequence,
	num_one_nine_triplet,num_one_nine_sequence,num_pair2,
	num_one_nine_pair,num_dragon_triplet,num_dragon_pair,
	num_wind_triplet,num_wind_pair,num_green,num_incomp_meld,
	ai_num_draw,actStep,num_9_candles,num_waiting;
	/**
	 * Weight per position of the sorted hand copy: 50 for a tile placed in a meld, 10 for the sole
	 * pair, 0 otherwise; ai() then adds discard weights on top of these.
	 */
	private byte tile_ai[],transEye,fool;
	/**
	 * lucky_water is 1 while item 1 is armed and -1 once a draw has spent it; itemToUse is the
	 * pending deal item, or -1 for none.
	 */
	private byte lucky_water,itemToUse;	
	/**
	 * analysis is the sorted hand copy, and waiting lists tiles that would improve the hand, with
	 * additions stopping at 28. triplet and sequence hold the first tile of each meld, and wall is
	 * the shuffled deck.
	 */
	private short[] analysis,waiting,triplet,sequence,wall;
	/**
	 * Latest discarded tile; chow, pung, the claimed kong and the win on a discard all act on it.
	 */
	private short tile_discard;
	private static final byte DISCARD_TILEMAX=17;
	/**
	 * Draw index after which the AI starts declaring ready and winning.
	 */
	private short ai_start_ting;
	private GameState[] players;

	/**
	 * Builds every buffer once. The wall starts as four copies of each tile code 0–33 in order
	 * (index i holds i/4, so 0,0,0,0,1,...), and initPlay shuffles it.
	 */
	public CoreEngine(short[] tilePos)
	{
		this.tilePos=tilePos;
		tile_ai=new byte[14];
		analysis=new short[14];
		waiting=new short[30];
		triplet=new short[4];
		sequence=new short[4];
		player_item=new byte[9];/**如果item改了，这里记得跟着改**/
		hu_points=new byte[11];
		notice=new byte[8];/**消息最多应该不至于超过8个**/
		tile2Paint_pfd=new int[4][14];
		tile2Paint_pfu=new int[4][18];
		tile2Paint_nfd=new int[4][14];
		tile2Paint_nfu=new int[4][18];
		tile2Paint_discard=new int[4][18];
		wall=new short[136];
		for(int i=wall.length-1;i>=0;i--)
		{
			wall[i]=(short)(i/4);
		}
		if(players==null)
		{
			players=new GameState[2];
			players[0]=new GameState();
			players[1]=new GameState();
		}
		item_price=new int[9];
		item_price[0]=10000;
		item_price[1]=8000;
		item_price[2]=5000;
		item_price[3]=3000;
		item_price[4]=2000;
		item_price[5]=2000;
		item_price[6]=20000;
		item_price[7]=20000;
		item_price[8]=10000;
	}
	/**
	 * Plays the current step of player 1's turn, chosen by actStep. At 0 it draws or claims the
	 * last discard; at 1 it may declare ready or win, and then it discards. ai_called stays 1
	 * while the method runs.
	 */
	public void ai()
	{
		ai_called=1;
		switch(actStep)
		{
		case 0:
			// For the first five draws of a hand it only draws; after that it checks claims first.
			if(ai_num_draw<5)
			{
				ai_num_draw++;
				playerAction((byte)5,wall[drawIndex]);
				if(act==7)
				{
					return;
				}
			}
			else
			{
				analysis();
				// When the discard is one of the waiting tiles, it tries a chow and then, failing
				// that, a pung. Either one moves actStep to 1 on success, so the later steps see
				// that a claim was made.
				for(int i=0;i<num_waiting;i++)
				{
					if(waiting[i]==tile_discard)
					{
						playerAction((byte)0,(short)0);
						if(actStep==0)
						{
							playerAction((byte)1,(short)0);
						}
					}
				}
				// No claim was made, so it draws. act becomes 7 when the draw completes the hand,
				// and the method then returns before the bookkeeping at its end.
				if(actStep==0)
				{
					ai_num_draw++;
					playerAction((byte)5,wall[drawIndex]);
					if(act==7)
					{
						return;
					}
				}
			}
			break;

		case 1:
			// Declares ready (3), or win (4) once ready, only after drawIndex passes
			// ai_start_ting. The hand is sorted first, as the analysis copy is, so that tile_ai
			// lines up with it.
			sortTile(players[turn].handTiles,players[turn].handCount);
			if(analysis()>0&&drawIndex>ai_start_ting)
			{
				switch(ting2)
				{
				case 0:
					playerAction((byte)3,(short)-1);
					break;

				default:
					playerAction((byte)4,(short)-1);
					// A win ends the hand here, before any discard.
					if(drawIndex==0)
					{
						return;
					}
					break;
				}
			}
			// Adds weights for every pair of tiles in the same tile/9 group. Equal tiles get +3
			// each, or +2 when more than one pair exists. Adjacent suited tiles get +4, or +1 when
			// the lower one has tile%9 of 0 or 7. Tiles one apart get +2, or +3 with several
			// pairs. Example: codes 1 and 2 get +4 each, but codes 7 and 8 only +1.
			for(int i=0;i<players[turn].handCount;i++)
			{
				// With 8 or more honour tiles counted over the hand and exposed melds, every
				// honour in hand gets +30 so it is kept.
				if(num_wind_dragon>=8&&players[turn].handTiles[i]>=27)
				{/**字牌多时留住字牌**/
					tile_ai[i]+=30;
				}
				for(int j=i+1;j<players[turn].handCount;j++)
				{
					if(players[turn].handTiles[i]/9==players[turn].handTiles[j]/9)
					{
						switch(players[turn].handTiles[j]-players[turn].handTiles[i])
						{
						case 0:
							if(tile_ai[i]==0)
							{
								num_incomp_meld++;
							}
							if(num_pair>1)
							{
								tile_ai[i]+=2;
								tile_ai[j]+=2;
								break;
							}
							tile_ai[i]+=3;
							tile_ai[j]+=3;
							break;

						case 1:
							if(players[turn].handTiles[i]<27)
							{
								if(tile_ai[i]==0)
								{
									num_incomp_meld++;
								}
								if(players[turn].handTiles[i]%9!=0&&players[turn].handTiles[i]%9!=7)
								{/**不在两头的搭子优先保留**/
									tile_ai[i]+=4;
									tile_ai[j]+=4;
									break;
								}
								tile_ai[i]+=1;
								tile_ai[j]+=1;
							}
							break;

						case 2:
							if(players[turn].handTiles[i]<27)
							{
								if(tile_ai[i]==0)
								{
									num_incomp_meld++;
								}
								if(num_pair>1)
								{
									tile_ai[i]+=3;
									tile_ai[j]+=3;
									break;
								}
								tile_ai[i]+=2;
								tile_ai[j]+=2;
							}
							break;
						}
					}
				}
			}
			/**打出权重最小的牌**/
			byte tileOrder=0;
			// Picks the lowest weight, and ties keep the earliest position. With weights
			// 50,50,3,0,0 the loop moves to position 2, then to 3, and stays there, so position 3
			// is discarded.
			for(byte i=0;i<players[turn].handCount;i++)
			{
				if(tile_ai[i]<tile_ai[tileOrder])
				{
					tileOrder=i;
				}
			}
			playerAction((byte)6,(short)tileOrder);
			break;

		default:
			break;
		}
		timeOfLastMovement=System.currentTimeMillis();
		ai_called=0;
	}
	/**
	 * Rebuilds every counter, tile_ai, triplet, sequence and waiting for players[turn]. It returns
	 * 2 for a complete hand, 1 for a hand one tile away (with waiting listing the tiles wanted),
	 * and -1 otherwise. Concealed tiles are read from a sorted copy; exposed melds are read in
	 * groups of four.
	 */
	private byte analysis()
	{
		num_wind=0;
		num_dragon=0;
		num_circle=0;
		num_bamboo=0;
		num_char=0;
		num_wind_dragon=0;
		num_one_nine=0;
		num_one_nine_circle=0;
		num_one_nine_bamboo=0;
		num_one_nine_char=0;
		num_triplet=0;
		num_sequence=0;
		num_circle_sequence=0;
		num_bamboo_sequence=0;
		num_char_sequence=0;
		num_one_nine_triplet=0;
		num_one_nine_sequence=0;
		num_hidden_triplet=0;
		num_pair=0;
		num_pair2=0;
		num_one_nine_pair=0;
		num_dragon_triplet=0;
		num_dragon_pair=0;
		num_wind_triplet=0;
		num_wind_pair=0;
		num_green=0;
		num_9_candles=0;
		num_waiting=0;
		for(byte i=0;i<tile_ai.length;i++)
		{
			tile_ai[i]=0;
		}
		for(byte i=0;i<4;i++)
		{
			triplet[i]=0;
			sequence[i]=0;
		}
		// A pending item 5 makes the next analysis on player 1's turn report nothing, and that use
		// spends the item.
		if(fool>0&&turn>0)
		{
			fool=0;
			return -1;
		}
		// Works on a copy, so reordering suit groups below leaves the real hand untouched.
		System.arraycopy(players[turn].handTiles,0,analysis,0,players[turn].handCount);
		sortTile(analysis,players[turn].handCount);
		for(byte i=0;i<players[turn].handCount;i++)
		{
			// Tallies kinds. The green count takes bamboo tiles with tile%9 of 1–5 or 7, plus tile
			// 32.
			byte tile_pattern=(byte)(analysis[i]/9);
			switch(tile_pattern)
			{
			case 0:
				num_circle++;
				break;

			case 1:
				num_bamboo++;
				if(analysis[i]%9>0&&analysis[i]%9<8&&analysis[i]%9!=6)
				{
					num_green++;
				}
				break;

			case 2:
				num_char++;
				break;

			case 3:
				num_wind_dragon++;
				if(analysis[i]>30)
				{
					num_dragon++;
					if(analysis[i]==32)
					{
						num_green++;
					}
					break;
				}
				num_wind++;
				break;
			}
		}
		// Counts pairs of equal neighbours and skips both tiles; three equal tiles count once and
		// four count twice. Exposed melds add pairs the same way, so a pung adds one and a kong
		// two.
		for(byte i=0;i<players[turn].handCount-1;i++)
		{
			if(analysis[i]==analysis[i+1])
			{
				num_pair++;
				i++;
			}
		}
		for(int i=0;i<players[turn].exposedCount-1;i++)
		{
			if(players[turn].exposedTiles[i]==players[turn].exposedTiles[i+1])
			{
				num_pair++;
				i++;
			}
		}
		// For each suit holding at least five tiles, scores greedy meld matching with the group in
		// ascending and in descending order, and keeps the better order for the later
		// left-to-right pass. Example: 1,1,1,2,3 ascending starts with the triplet, while
		// descending 3,2,1 forms a run first and leaves the pair 1,1.
		for(byte pattern=0;pattern<3;pattern++)
		{
			byte start=0,end=0;
			switch(pattern)
			{
			case 0:
				start=0;
				end=num_circle;
				break;

			case 1:
				start=num_circle;
				end=(byte)(start+num_bamboo);
				break;

			case 2:
				start=(byte)(num_circle+num_bamboo);
				end=(byte)(start+num_char);
				break;
			}
			if(end-start>=5)
			{
				byte strength1=0;
				byte strength=0;
				for(byte k=0;k<2;k++)
				{/**正牌&反牌**/
					for(short i=start;i<end;i++)
					{
						tile_ai[i]=0;
					}
					// The second pass reverses the group in place and saves the ascending score in
					// strength1.
					if(k>0)
					{/**反牌**/
						byte length=(byte)((end-start)/2);
						for(byte i=0;i<length;i++)
						{
							short temp=analysis[start+i];
							analysis[start+i]=analysis[end-1-i];
							analysis[end-1-i]=temp;
						}
						strength1=strength;
					}
					strength=0;
					for(short i=start;i<end;i++)
					{
						int tripletMark=-1;
						int sequenceMark=-1;
						for(short j=(short)(i+1);j<end;j++)
						{
							if(tile_ai[j]==0)
							{
								byte diff=(byte)(analysis[j]-analysis[i]);
								if(diff<0)
								{
									diff=(byte)-diff;
								}
								switch(diff)
								{
								// A pair adds 1 and a triplet 3 in all; each triplet found also
								// takes 1 from strength1, which in the second pass holds the
								// ascending score.
								case 0:
									if(tripletMark<0)
									{
										tripletMark=j;
										strength++;
										break;
									}
									strength1--;
									tile_ai[i]=50;
									tile_ai[tripletMark]=50;
									tile_ai[j]=50;
									tripletMark=-1;
									strength+=2;
									break;

								case 1:
									if(sequenceMark<0)
									{
										sequenceMark=j;
									}
									break;

								// A completed run adds 2. A one-gap match after an equal match at
								// a later position takes 1 back.
								case 2:
									if(sequenceMark>=0)
									{
										tile_ai[i]=50;
										tile_ai[sequenceMark]=50;
										tile_ai[j]=50;
										sequenceMark=-1;
										strength+=2;
									}
									if(tripletMark>0)
									{
										strength--;
									}
									break;
								}
							}
						}
					}
				}
				// The group is left reversed from the second pass, so it is turned back when
				// descending does not score higher; ties keep ascending order.
				if(strength<=strength1)
				{/**正牌更好时把牌序翻回来**/
					byte length=(byte)((end-start)/2);
					for(byte i=0;i<length;i++)
					{
						short temp=analysis[start+i];
						analysis[start+i]=analysis[end-1-i];
						analysis[end-1-i]=temp;
					}
				}
			}
		}
		
		// Second pass: marks melds in the chosen order and collects waiting tiles.
		for(short i=0;i<tile_ai.length;i++)
		{
			tile_ai[i]=0;
		}
		for(byte i=0;i<players[turn].handCount;i++)
		{
			byte tripletMark=-1;
			byte sequenceMark=-1;
			byte tile_pattern=(byte)(analysis[i]/9);
			byte is_one_nine_triplet=0;
			byte is_one_nine_sequence=0;
			if(tile_pattern<3)
			{
				// A triplet counts as terminal when tile%9 is 0 or 8. A run counts as terminal
				// when it starts at tile%9 of 0 or 6, since only then does it hold a 1 or a 9.
				if(analysis[i]%9==0||analysis[i]%9==8)
				{
					is_one_nine_triplet=1;
					num_one_nine++;
					switch(tile_pattern)
					{
					case 0:
						num_one_nine_circle++;
						break;

					case 1:
						num_one_nine_bamboo++;
						break;

					case 2:
						num_one_nine_char++;
						break;
					}
				}
				if(analysis[i]%9==0||analysis[i]%9==6)
				{
					is_one_nine_sequence=1;
				}
			}
			for(byte j=(byte)(i+1);j<players[turn].handCount;j++)
			{
				// Once tile i is marked into a meld, later tiles are no longer matched against it.
				if(tile_ai[i]<=0)
				{
					byte tile_pattern2=(byte)(analysis[j]/9);
					if(tile_pattern==tile_pattern2)
					{
						byte diff=(byte)(analysis[j]-analysis[i]);
						if(diff<0)
						{
							diff=(byte)-diff;
						}
						switch(diff)
						{
						case 0:/**刻子**/
							if(tripletMark>=0)
							{
								tile_ai[i]=50;
								tile_ai[tripletMark]=50;
								tile_ai[j]=50;
								tripletMark=-1;
								triplet[num_triplet]=analysis[i];
								num_triplet++;
								if(tile_pattern==3)
								{
									if(analysis[i]>30)
									{
										num_dragon_triplet++;
									}
									else
									{
										num_wind_triplet++;
									}
								}
								if(is_one_nine_triplet>0)
								{
									num_one_nine_triplet++;
								}
							}
							else if(tile_ai[j]==0)
							{
								tripletMark=j;
							}
							break;

						case 1:/**兩面搭子**/
							// An adjacent suited pair records tile+2 as a waiting tile. If a
							// one-gap tile then completes the run, that entry is removed again at
							// the num_waiting-- below.
							if(analysis[i]<27)
							{
								if(sequenceMark<0&&tile_ai[j]==0)
								{
									sequenceMark=j;
									if(num_waiting<waiting.length-2)
									{
										waiting[num_waiting]=(short)(analysis[i]+2);
										num_waiting++;
									}
								}
							}
							break;

						case 2:/**顺子**/
							if(tile_pattern<3)
							{
								if(tile_ai[j]==0&&sequenceMark>=0)
								{
									tile_ai[i]=50;
									tile_ai[sequenceMark]=50;
									tile_ai[j]=50;
									sequenceMark=-1;
									sequence[num_sequence]=analysis[i];
									num_sequence++;
									if(is_one_nine_sequence>0)
									{
										num_one_nine_sequence++;
									}
									switch(tile_pattern)
									{
									case 0:
										num_circle_sequence++;
										break;

									case 1:
										num_bamboo_sequence++;
										break;

									case 2:
										num_char_sequence++;
										break;
									}
									num_waiting--;/**把刚记录过的面听减掉**/
								}
							}
							break;
						}
					}
				}
			}
		}
		// Only concealed triplets have been found so far; exposed ones are added below.
		num_hidden_triplet=num_triplet;
		// Each unmarked pair is counted, classed as a wind, dragon or terminal pair, and recorded
		// as a waiting tile, since a third copy would make a triplet.
		for(byte i=0;i<players[turn].handCount-1;i++)
		{
			if(tile_ai[i]==0&&tile_ai[i+1]==0)
			{
				if(analysis[i]==analysis[i+1])
				{
					num_pair2++;
					if(analysis[i]>=27&&analysis[i]<=30)
					{
						num_wind_pair++;
					}
					else if(analysis[i]>30)
					{
						num_dragon_pair++;
					}
					else if(analysis[i]%9==0||analysis[i]%9==8)
					{
						num_one_nine_pair++;
					}
					i++ ;
					if(num_waiting<waiting.length-2)
					{
						waiting[num_waiting]=analysis[i];/**记录面听**/
						num_waiting++;
					}
				}
			}
		}
		if(num_pair2==1)
		{/**只有一对时找出这对牌做标记**/
			num_waiting--;/**刚刚记录过的对子减掉**/
			for(int i=0;i<players[turn].handCount-1;i++)
			{
				if(tile_ai[i]==0&&tile_ai[i+1]==0)
				{
					if(analysis[i]==analysis[i+1])
					{
						tile_ai[i]=10;
						tile_ai[i+1]=10;
						break;
					}
				}
			}
		}
		/**坎张的听牌**/
		for(byte i=0;i<players[turn].handCount;i++)
		{
			if(tile_ai[i]<=0)
			{
				for(byte j=(byte)(i+1);j<players[turn].handCount;j++)
				{
					if(tile_ai[j]<=0)
					{
						if(analysis[i]/9==analysis[j]/9)
						{
							byte diff=(byte)(analysis[j]-analysis[i]);
							if(diff<0)
							{
								diff=(byte)-diff;
							}
							// Two unmarked tiles of one group that differ by 2 wait on the tile
							// between them; for example, codes 3 and 5 add 4. The sole pair, now
							// marked 10, is excluded.
							if(diff==2&&num_waiting<waiting.length-2)
							{

								waiting[num_waiting]=(short)(analysis[j]-analysis[i]<0?analysis[j]+1:analysis[i]+1);
								num_waiting++;
							}
						}
					}
				}
			}
		}
		// Each exposed meld takes four slots. The first slot gives the kind, counted as three
		// tiles even for a kong. The difference between the first two slots tells a triplet or
		// kong (0) from a run (1).
		for(byte i=0;i<players[turn].exposedCount>>2;i++)
		{
			byte tile_pattern=(byte)(players[turn].exposedTiles[i<<2]/9);
			byte is_one_nine_triplet=0;
			byte is_one_nine_sequence=0;
			switch(tile_pattern)
			{
			case 0:
				num_circle+=3;
				break;

			case 1:
				num_bamboo+=3;
				if(players[turn].exposedTiles[i<<2]%9>0&&players[turn].exposedTiles[i<<2]%9<8&&players[turn].exposedTiles[i<<2]%9!=6)
				{
					num_green++;
				}
				break;

			case 2:
				num_char+=3;
				break;

			case 3:
				num_wind_dragon+=3;
				if(players[turn].exposedTiles[i<<2]>30)
				{
					num_dragon+=3;
					if(players[turn].exposedTiles[i<<2]==32)
					{
						num_green++;
					}
					break;
				}
				num_wind+=3;
				break;
			}
			if(tile_pattern<3&&(players[turn].exposedTiles[i<<2]%9==8||players[turn].exposedTiles[i<<2]%9==0))
			{
				is_one_nine_triplet=1;
			}
			if(tile_pattern<3&&(players[turn].exposedTiles[i<<2]%9==6||players[turn].exposedTiles[i<<2]%9==0))
			{
				is_one_nine_sequence=1;
			}
			switch(players[turn].exposedTiles[(i<<2)+1]-players[turn].exposedTiles[i<<2])
			{
			case 0:
				triplet[num_triplet]=players[turn].exposedTiles[i<<2];
				num_triplet++;
				if(tile_pattern==3)
				{
					if(players[turn].exposedTiles[i<<2]>30)
					{
						num_dragon_triplet++;
					}
					else
					{
						num_wind_triplet++;
					}
				}
				// An exposed terminal triplet adds three terminal tiles; a terminal run adds one.
				if(is_one_nine_triplet>0)
				{
					num_one_nine_triplet++;
					num_one_nine+=3;
					switch(tile_pattern)
					{
					case 0:
						num_one_nine_circle+=3;
						break;

					case 1:
						num_one_nine_bamboo+=3;
						break;

					case 2:
						num_one_nine_char+=3;
						break;
					}
				}
				break;

			case 1:
				sequence[num_sequence]=players[turn].exposedTiles[i<<2];
				num_sequence++;
				if(is_one_nine_sequence>0)
				{
					num_one_nine_sequence++;
					num_one_nine++;
					switch(tile_pattern)
					{
					case 0:
						num_one_nine_circle++;
						break;

					case 1:
						num_one_nine_bamboo++;
						break;

					case 2:
						num_one_nine_char++;
						break;
					}
				}
				break;
			}
		}
		
		// With 13 or more characters, scans each tile%9 from 1 to 7. A rank scores one if any
		// concealed tile has it and one more if any exposed tile has it, so the total runs from 0
		// to 14; tile%9 is read regardless of suit.
		if(num_char>=13)
		{
			for(byte i=1;i<8;i++)
			{
				for(byte j=0;j<players[turn].handCount;j++)
				{
					if(players[turn].handTiles[j]%9==i)
					{
						num_9_candles++;
						break;
					}
				}
				for(byte k=0;k<players[turn].exposedCount;k++)
				{
					if(players[turn].exposedTiles[k]%9==i)
					{
						num_9_candles++;
						break;
					}
				}
			}
		}
		// Complete hands: four melds plus one pair, seven pairs by num_pair, the
		// terminals-and-honours hand, or the characters hand measured by num_9_candles.
		if(num_triplet+num_sequence==4&&num_pair2==1)
		{
			return 2;
		}
		if(num_pair==7)
		{
			return 2;
		}
		if(num_one_nine>=7&&num_one_nine_circle>0&&num_one_nine_bamboo>0&&num_one_nine_char>0&&num_wind_dragon>=7)
		{
			return 2;
		}
		if(num_9_candles==7&&num_one_nine_char>=6&&num_char==14)
		{
			return 2;
		}
		if(num_triplet+num_sequence==4)
		{
			for(byte i=0;i<players[turn].handCount;i++)
			{
				if(tile_ai[i]==0)
				{/**加上独钓的一张，就是和牌了**/
					num_waiting=1;
					waiting[0]=analysis[i];
					break;
				}
			}
			return 1;
		}
		// Also ready: three melds with two pairs, where either pair can become a triplet, or with
		// one pair and exactly one other waiting tile.
		if((num_triplet+num_sequence==3)&&(num_pair2==2||((num_pair2==1)&&(num_waiting==1))))
		{
			return 1;
		}
		if(num_pair==6)
		{/**七对子差一张，找出落单的牌**/
			byte found=0;
			// Walks handTiles in steps of two rather than the sorted copy, so it expects equal
			// tiles to sit side by side. For 1,1,2,3,3 it stops at index 2 and waits on 2; a lone
			// tile that sorts last is caught by the fallback below.
			for(int i=0;i<players[turn].handCount-1;i+=2)
			{
				if(players[turn].handTiles[i]!=players[turn].handTiles[i+1])
				{
					found=1;
					num_waiting=1;
					waiting[0]=players[turn].handTiles[i];
					break;
				}
			}
			if(found==0)
			{
				num_waiting=1;
				waiting[0]=players[turn].handTiles[players[turn].handCount-1];
			}
			return 1;
		}
		// Because && binds tighter than ||, the three-suit check applies only to the second
		// alternative. When either matches, the first 13 hand tiles all become waiting tiles.
		if(num_one_nine==7&&num_wind_dragon==6||num_one_nine==6&&num_wind_dragon==7&&num_one_nine_circle>0&&num_one_nine_bamboo>0&&num_one_nine_char>0)
		{
			System.arraycopy(players[turn].handTiles,0,waiting,0,13);
			num_waiting=13;
			return 1;
		}
		if(num_9_candles>=6&&num_one_nine_char>=5&&num_char>=13)/**9莲宝灯**/
		{
			// Waits on all nine character codes, 18–26.
			num_waiting=9;
			for(short i=18;i<27;i++)
			{
				waiting[i-18]=i;
			}
			return 1;
		}
		return -1;
	}
	/**
	 * Starts a new game with 100000 chips and no item pending. Level -1, playID 5 and num_win 10
	 * make initPlay take its level branch, move to level 0 and deal. drawIndex is then set to 0,
	 * the between-hands state, so items 0, 2, 6, 7 and 8 can be used before the next deal.
	 */
	public void initGame()
	{
		num_notice=0;
		playID=5;
		chips=100000;
		itemToUse=-1;
		lucky_water=0;
		transEye=0;
		transparency=0;
		fool=0;
		game_mode=0;
		level=-1;//游戏一开始就进入下一关
		num_win=10;
		resetTiles();
		initPlay();
		drawIndex=0;
	}
	/**
	 * Closes the level first when playID exceeds 4. With fewer than 6 wins it posts notice 3, sets
	 * num_win to 10 and returns without dealing, so the next call takes the level branch.
	 * Otherwise it raises level and clears playID, num_win and chipsPerPoint. ai_start_ting is
	 * 136-10*level, for example 106 at level 3.
	 */
	public void initPlay()
	{
		if(playID>4)
		{
			if(num_win<6)
			{
				num_notice=1;
				notice[0]=3;
				num_win=10;
				return;
			}
			else
			{
				levelPassed=1;
				level++;
				chipsPerPoint=0;
				playID=0;
				turn=0;
				num_win=0;
				ai_start_ting=(short)(136-10*level);
				num_notice=5;
				notice[0]=1;
				notice[1]=40;
				notice[2]=41;
				notice[3]=20;
				notice[4]=4;
			}
		}
		act=0;
		num_hu_points=0;
		ai_num_draw=0;
		turn=(byte)(playID%2);
		int wallL=wall.length;
		Random ran=new Random();
		// Swaps each position with a random one; Math.abs of nextInt()%136 always falls in 0–135.
		for(int i=0;i<wallL;i++)
		{
			int ranIndex=Math.abs(ran.nextInt()%136);
			int temp=wall[ranIndex];
			wall[ranIndex]=wall[i];
			wall[i]=(short)temp;
		}
		ran=null;
		// Positions 0–12 go to player 0 and 13–25 to player 1, so the first draw takes index 26.
		drawIndex=25;
		// Pending deal items reshape positions 0–12, player 0's hand, by swapping in tiles taken
		// from index 13 onward.
		switch(itemToUse)
		{
		case 0:
			/*把能和前四张凑成面子的牌换到手牌里*/
			int target1=0;
			int target2=0;
			// For wall[0] and wall[1] it fetches two tiles that form a meld with that tile. These
			// are tile+1 and tile+2; for tile%9 of 7 they are the two neighbours; for 8 the two
			// below; and for honours two more copies. So code 7 wants 8 and 6. wall[2] and wall[3]
			// each get two more copies.
			if(wall[0]<27)
			{
				switch(wall[0]%9)
				{
				case 7:
					target1=wall[0]+1;
					target2=wall[0]-1;
					break;

				case 8:
					target1=wall[0]-1;
					target2=wall[0]-2;
					break;

				default:
					target1=wall[0]+1;
					target2=wall[0]+2;
					break;
				}
			}
			else
			{
				target1=wall[0];
				target2=wall[0];
			}
			// Each matching tile is swapped into the target slot, so the slot ends up holding the
			// target whenever one exists in 13–135.
			for(int k=13;k<136;k++)
			{
				if(wall[k]==target1)
				{
					int tile=wall[k];
					wall[k]=wall[5];
					wall[5]=(short)tile;
				}
				if(wall[k]==target2)
				{
					int tile=wall[k];
					wall[k]=wall[6];
					wall[6]=(short)tile;
				}
			}
			if(wall[1]<27)
			{
				switch(wall[1]%9)
				{
				case 7:
					target1=wall[1]+1;
					target2=wall[1]-1;
					break;

				case 8:
					target1=wall[1]-1;
					target2=wall[1]-2;
					break;

				default:
					target1=wall[1]+1;
					target2=wall[1]+2;
					break;
				}
			}
			else
			{
				target1=wall[1];
				target2=wall[1];
			}
			for(int k=13;k<136;k++)
			{
				if(wall[k]==target1)
				{
					int tile=wall[k];
					wall[k]=wall[7];
					wall[7]=(short)tile;
				}
				if(wall[k]==target2)
				{
					int tile=wall[k];
					wall[k]=wall[8];
					wall[8]=(short)tile;
				}
			}
			target1=wall[2];
			target2=wall[2];
			for(int k=13;k<136;k++)
			{
				if(wall[k]==target1)
				{
					int tile=wall[k];
					wall[k]=wall[9];
					wall[9]=(short)tile;
				}
				if(wall[k]==target2)
				{
					int tile=wall[k];
					wall[k]=wall[10];
					wall[10]=(short)tile;
				}
			}
			target1=wall[3];
			target2=wall[3];
			for(int k=13;k<136;k++)
			{
				if(wall[k]==target1)
				{
					int tile=wall[k];
					wall[k]=wall[11];
					wall[11]=(short)tile;
				}
				if(wall[k]==target2)
				{
					int tile=wall[k];
					wall[k]=wall[12];
					wall[12]=(short)tile;
				}
			}
			break;

		case 2:
			/*手牌里多放和前四张相同的牌*/
			for(short i=4;i<10;i++)
			{
				// Each of positions 4–9 takes in a tile from index 13 onward that equals one of
				// wall[0..3], when one exists.
				for(int k=13;k<136;k++)
				{
					if(wall[k]==wall[0]||wall[k]==wall[1]||wall[k]==wall[2]||wall[k]==wall[3])
					{
						int tile=wall[k];
						wall[k]=wall[i];
						wall[i]=(short)tile;
					}
				}
			}
			itemToUse=-1;
			break;

		case 6:
			/*手牌换成和第一张同一花色*/
			int pattern=wall[0]/9;
			// Positions 1–9 outside wall[0]'s tile/9 group take a tile from that group; if wall[0]
			// is an honour, they fill with winds and dragons.
			for(short i=1;i<10;i++)
			{
				int this_pattern=wall[i]/9;
				if(this_pattern!=pattern)
				{
					for(int k=13;k<136;k++)
					{
						if(wall[k]/9==pattern)
						{
							int tile=wall[k];
							wall[k]=wall[i];
							wall[i]=(short)tile;
						}
					}
				}
			}
			itemToUse=-1;
			break;

		case 7:
			/*手牌换进风牌*/
			for(short i=0;i<10;i++)
			{
				if(wall[i]<27||wall[i]>30)
				{
					for(int k=13;k<136;k++)
					{
						if(wall[k]>=27&&wall[k]<=30)
						{
							int tile=wall[k];
							wall[k]=wall[i];
							wall[i]=(short)tile;
						}
					}
				}
			}
			itemToUse=-1;
			break;

		case 8:
			/*手牌换进三元牌*/
			for(short i=0;i<8;i++)
			{
				if(wall[i]<=30)
				{
					for(int k=13;k<136;k++)
					{
						if(wall[k]>30)
						{
							int tile=wall[k];
							wall[k]=wall[i];
							wall[i]=(short)tile;
						}
					}
				}
			}
			itemToUse=-1;
			break;
		}
		// The sorts below use each player's handCount, which this method does not set.
		System.arraycopy(wall,0,players[0].handTiles,0,13);
		System.arraycopy(wall,13,players[1].handTiles,0,13);
		// Item 0 also marks player 0 ready at once.
		if(itemToUse==0)
		{
			analysis();
			ting1=1;
			itemToUse=-1;
		}
		sortTile(players[0].handTiles,players[0].handCount);
		sortTile(players[1].handTiles,players[1].handCount);
		// Unless levelPassed is set, switchTurn gives the first move to the player other than
		// playID%2, with actStep 0 and actToDo 5, a draw.
		if(levelPassed==0)
		{
			switchTurn();
		}
		updateTile2Paint();
	}
	/**
	 * Buys (type 1) or uses (type 2) the item at index value. It returns 1 on success and -1
	 * otherwise, posting notice 21 on success and 29 or 30 on failure. Type 3 only ends an active
	 * item 3.
	 */
	public byte itemHandler(int type,int value)
	{
		if(type==3&&transEye>0)
		{
			transparency=0;
			transEye=0;
			updateTile2Paint();
		}
		switch(type)
		{
		case 1:/**1购买 2使用**/
			if(chips>=item_price[value])
			{
				chips-=item_price[value];
				player_item[value]++;
				return 1;
			}
			else
			{
				notice[0]=29;
				num_notice=1;
			}
			break;

		case 2:
		{
			if(player_item[value]>0)
			{
				switch(value)
				{
				case 1:/**Lucky Water**/
					// Items 1, 3, 4 and 5 work only during a hand (drawIndex 25 or more); item 1
					// also needs player 0 to be ready.
					if(ting1>0&&drawIndex>=25)
					{
						num_notice=1;
						notice[0]=21;
						lucky_water=1;
						player_item[value]--;
						return 1;
					}
					else
					{
						num_notice=1;
						notice[0]=30;
						// A refused use between hands still deals the next hand.
						if(drawIndex==0)
						{
							initPlay();
						}
					}
					break;

				case 3:/**Transparency Eyes**/
					if(drawIndex>=25)
					{
						num_notice=1;
						notice[0]=21;
						transEye=1;
						transparency=1;
						updateTile2Paint();
						player_item[value]--;
						return 1;
					}
					else
					{
						num_notice=1;
						notice[0]=30;
						if(drawIndex==0)
						{
							initPlay();
						}
					}
					break;

				case 4:/**手牌与牌墙随机交换**/
					if(drawIndex>=25)
					{
						num_notice=1;
						notice[0]=21;
						Random ran=new Random();
						for(int i=0;i<players[0].handCount;i++)
						{
							// Swaps each hand tile with a random position from drawIndex to 135;
							// for example, 40–135 when drawIndex is 40.
							int randomIndex=drawIndex+Math.abs(ran.nextInt()%(136-drawIndex));
							short tile=wall[randomIndex];
							wall[randomIndex]=players[0].handTiles[i];
							players[0].handTiles[i]=tile;
						}
						for(int i=0;i<players[1].handCount;i++)
						{
							int randomIndex=drawIndex+Math.abs(ran.nextInt()%(136-drawIndex));
							short tile=wall[randomIndex];
							wall[randomIndex]=players[1].handTiles[i];
							players[1].handTiles[i]=tile;
						}
						ran=null;
						sortTile(players[0].handTiles,players[0].handCount);
						sortTile(players[1].handTiles,players[1].handCount);
						// The new hands are no longer known to be ready, so both flags are
						// cleared.
						ting1=0;
						ting2=0;
						updateTile2Paint();
						player_item[value]--;
						return 1;
					}
					else
					{
						num_notice=1;
						notice[0]=30;
						if(drawIndex==0)
						{
							initPlay();
						}
					}
					break;

				case 5:/**让对手下一次分析失效**/
					if(drawIndex>=25)
					{
						num_notice=1;
						notice[0]=21;
						fool=1;
						player_item[value]--;
						return 1;
					}
					else
					{
						num_notice=1;
						notice[0]=30;
						if(drawIndex==0)
						{
							initPlay();
						}
					}
					break;

				default:/**一次性消耗道具**/
					// Items 0, 2, 6, 7 and 8 take effect at the deal. They are allowed only
					// between hands with no item pending, and they set itemToUse and deal at once.
					if(itemToUse>=0||drawIndex!=0)
					{
						num_notice=1;
						notice[0]=30;
						if(drawIndex==0)
						{
							initPlay();
						}
					}
					else
					{
						num_notice=1;
						notice[0]=21;
						player_item[value]--;
						itemToUse=(byte)value;
						initPlay();
						return 1;
					}
					break;
				}
			}
			else
			{
				num_notice=1;
				notice[0]=30;
				if(drawIndex==0)
				{
					initPlay();
				}
			}
		}
		break;
		}
		return -1;
	}
	/**
	 * Applies act for players[turn]: 0 chow, 1 pung, 2 kong, 3 ready, 4 win, 5 draw, 6 discard;
	 * value is used only by the discard, as a hand index. Successful claims and draws move actStep
	 * from 0 to 1 and a discard from 1 to 2, and reaching 2 passes the turn at the end. Chow, pung
	 * and the claimed kong read tile_discard and expect a sorted hand.
	 */
	public void playerAction(byte act,short value)
	{
		int meldTileIndex=-1;
		switch(act)
		{
		case 0:/**吃**/
			if(actStep==0&&tile_discard<27)
			{
				short temp=0;
				int tempIndex=0;
				// Looks for two tiles that complete a run with the discard, at offsets -2 then -1,
				// -1 then +1, or +1 then +2. temp keeps the offset of the first tile found,
				// tempIndex its position, and meldTileIndex the second. Example: discard 5 with 3
				// and 4 in hand gives -2 then -1 and the run 3,4,5.
				for(int i=0;i<players[turn].handCount;i++)
				{
					if(meldTileIndex<=0&&players[turn].handTiles[i]/9==tile_discard/9)
					{
						switch(players[turn].handTiles[i]-tile_discard)
						{
						case -2:
							temp=-2;
							tempIndex=i;
							break;

						case -1:
							if(temp==-2)
							{
								meldTileIndex=i;
							}
							else
							{
								temp=-1;
								tempIndex=i;
							}
							break;

						case 1:
							if(temp==-1)
							{
								meldTileIndex=i;
							}
							else
							{
								temp=1;
								tempIndex=i;
							}
							break;

						case 2:
							if(temp==1)
							{
								meldTileIndex=i;
							}
							break;
						}
					}
				}
				if(meldTileIndex>0)
				{
					short smallest=tile_discard;
					smallest=smallest>players[turn].handTiles[meldTileIndex]?players[turn].handTiles[meldTileIndex]:smallest;
					smallest=smallest>players[turn].handTiles[tempIndex]?players[turn].handTiles[tempIndex]:smallest;
					// Removes the later index first so that the earlier index still points at its
					// tile.
					players[turn].handCount--;
					for(int i=meldTileIndex;i<players[turn].handCount;i++)
					{
						players[turn].handTiles[i]=players[turn].handTiles[i+1];
					}
					players[turn].handCount--;
					for(int i=tempIndex;i<players[turn].handCount;i++)
					{
						players[turn].handTiles[i]=players[turn].handTiles[i+1];
					}
					// Exposed melds take four slots each: a run as smallest, +1, +2, -1; a triplet
					// as three tiles then -1; a kong as four tiles. exposedCount>>2 is the meld
					// count.
					players[turn].exposedTiles[players[turn].exposedCount]=smallest;
					players[turn].exposedTiles[players[turn].exposedCount+1]=(short)(smallest+1);
					players[turn].exposedTiles[players[turn].exposedCount+2]=(short)(smallest+2);
					players[turn].exposedTiles[players[turn].exposedCount+3]=(short)-1;
					players[turn].exposedCount+=4;
					actToDo=6;
					// The claimed tile leaves the discard row.
					num_discard--;
					actStep++;
					switch(turn)
					{
					case 0:
						num_notice=2;
						notice[0]=22;
						notice[1]=49;
						break;

					case 1:
						num_notice=1;
						notice[0]=42;
						break;
					}
					this.act=act;
					updateTile2Paint();
				}
			}
			break;

		case 1:/**碰**/
			if(actStep==0)
			{
				byte meldTileCount=0;
				meldTileIndex=-1;
				for(int i=0;i<players[turn].handCount;i++)
				{
					if(players[turn].handTiles[i]==tile_discard)
					{
						if(meldTileIndex<0)
						{
							meldTileIndex=i;
						}
						meldTileCount++;
					}
				}
				// Needs exactly two copies; with three in hand the kong action applies instead.
				// One shift by two removes both, which relies on the copies sitting together in
				// the sorted hand.
				if(meldTileCount==2)
				{
					players[turn].handCount-=2;
					for(int i=meldTileIndex;i<players[turn].handCount;i++)
					{
						players[turn].handTiles[i]=players[turn].handTiles[i+2];
					}
					players[turn].exposedTiles[players[turn].exposedCount]=tile_discard;
					players[turn].exposedTiles[players[turn].exposedCount+1]=tile_discard;
					players[turn].exposedTiles[players[turn].exposedCount+2]=tile_discard;
					players[turn].exposedTiles[players[turn].exposedCount+3]=(short)-1;
					players[turn].exposedCount+=4;
					actToDo=6;
					num_discard--;
					actStep++;
					switch(turn)
					{
					case 0:
						num_notice=2;
						notice[0]=23;
						notice[1]=49;
						break;

					case 1:
						num_notice=1;
						notice[0]=43;
						break;
					}
					this.act=act;
					updateTile2Paint();
				}
			}
			break;

		case 2:/**杠**/
		{
			byte meldTileCount=0;
			meldTileIndex=-1;
			switch(actStep)
			{
			case 0:
				for(int i=0;i<players[turn].handCount;i++)
				{
					if(players[turn].handTiles[i]==tile_discard)
					{
						if(meldTileIndex<0)
						{
							meldTileIndex=i;
						}
						meldTileCount++;
					}
				}
				// A kong on the discard removes three copies from the hand, then sets actToDo to 5
				// and actStep back to 0, so a replacement draw follows.
				if(meldTileCount==3)
				{
					players[turn].handCount-=3;
					for(int i=meldTileIndex;i<players[turn].handCount;i++)
					{
						players[turn].handTiles[i]=players[turn].handTiles[i+3];
					}
					players[turn].exposedTiles[players[turn].exposedCount]=tile_discard;
					players[turn].exposedTiles[players[turn].exposedCount+1]=tile_discard;
					players[turn].exposedTiles[players[turn].exposedCount+2]=tile_discard;
					players[turn].exposedTiles[players[turn].exposedCount+3]=tile_discard;
					players[turn].exposedCount+=4;
					this.act=act;
					actToDo=5;
					num_discard--;
					actStep=0;
					switch(turn)
					{
					case 0:
						num_notice=2;
						notice[0]=24;
						notice[1]=49;
						break;

					case 1:
						num_notice=1;
						notice[0]=44;
						break;
					}
					updateTile2Paint();
				}
				break;

			case 1:
				meldTileCount=0;
				meldTileIndex=-1;
				// After a draw, looks for an exposed triplet of the drawn tile. Only a triplet
				// shows exactly three equal slots: a run has none and a kong has four.
				for(int i=0;i<players[turn].exposedCount;i++)
				{
					if(players[turn].exposedTiles[i]==wall[drawIndex])
					{
						if(meldTileIndex<0)
						{
							meldTileIndex=i;
						}
						meldTileCount++;
					}
				}
				if(meldTileCount==3)
				{
					players[turn].kongCount++;
					// The drawn tile matches three exposed tiles, so it leaves the hand to fill that
					// triplet's -1 slot and makes a kong. No discard is claimed.
					players[turn].exposedTiles[meldTileIndex+3]=wall[drawIndex];
					for(int i=0,k=0;i<players[turn].handCount;i++)
					{
						if(players[turn].handTiles[i]!=wall[drawIndex])
						{
							players[turn].handTiles[k++]=players[turn].handTiles[i];
						}
					}
					players[turn].handCount--;
					actToDo=5;
					this.act=act;
					actStep=0;
					switch(turn)
					{
					case 0:
						num_notice=2;
						notice[0]=24;
						notice[1]=49;
						break;

					case 1:
						num_notice=1;
						notice[0]=44;
						break;
					}
					updateTile2Paint();
				}
				break;
			}
			/**手里有四张相同的牌就暗杠**/
			meldTileIndex=-1;
			// For each position, counts later equal tiles; three later copies mean four in hand.
			// If two tiles qualify, the later one is taken.
			for(int i=0;i<players[turn].handCount;i++)
			{
				meldTileCount=0;
				for(int k=i+1;k<players[turn].handCount;k++)
				{
					if(players[turn].handTiles[k]==players[turn].handTiles[i])
					{
						meldTileCount++;
						if(meldTileCount>=3)
						{
							meldTileIndex=i;
						}
					}
				}
			}
			if(meldTileIndex>=0)
			{
				players[turn].kongCount++;
				short meldTile=players[turn].handTiles[meldTileIndex];
				players[turn].exposedTiles[players[turn].exposedCount]=meldTile;
				players[turn].exposedTiles[players[turn].exposedCount+1]=meldTile;
				players[turn].exposedTiles[players[turn].exposedCount+2]=meldTile;
				players[turn].exposedTiles[players[turn].exposedCount+3]=meldTile;
				players[turn].exposedCount+=4;
				// Moves every copy into the last four positions, so cutting handCount by 4
				// drops them.
				for(int i=0;i<players[turn].handCount;i++)
				{
					if(players[turn].handTiles[i]==meldTile)
					{
						for(int k=players[turn].handCount-1;k>=players[turn].handCount-4;k--)
						{
							if(players[turn].handTiles[k]!=meldTile)
							{
								players[turn].handTiles[i]=players[turn].handTiles[k];
								players[turn].handTiles[k]=meldTile;
								break;
							}
						}
					}
				}
				players[turn].handCount-=4;
				this.act=act;
				actToDo=5;
				actStep=0;
				switch(turn)
				{
				case 0:
					num_notice=2;
					notice[0]=24;
					notice[1]=49;
					break;

				case 1:
					num_notice=1;
					notice[0]=44;
					break;
				}
				sortTile(players[turn].handTiles,players[turn].handCount);
				updateTile2Paint();
			}
		}
		break;

		case 3:/**听**/
			// A ready declaration needs analysis() to return 1 or 2; a failed check changes
			// nothing.
			if(analysis()>0)
			{
				switch(turn)
				{
				case 0:
					ting1=1;
					num_notice=2;
					notice[0]=25;
					notice[1]=49;
					break;

				case 1:
					ting2=1;
					num_notice=1;
					notice[0]=45;
					break;
				}
			}
			break;

		case 4:/**胡**/
			if(actStep==0)
			{
				// Before a draw the win is on the discard. The discard is appended for the test
				// and removed again if the test fails.
				players[turn].handTiles[players[turn].handCount]=tile_discard;
				players[turn].handCount++;
			}
			if(analysis()==2)
			{
				winning();
				// drawIndex 0 ends the hand. The notices differ for a player-0 and a player-1 win,
				// and an odd playID sets game_mode to 1.
				drawIndex=0;
				switch(turn)
				{
				case 0:
					num_notice=4;
					notice[0]=16;
					notice[1]=26;
					notice[2]=27;
					notice[3]=50;
					if(playID%2>0)
					{
						game_mode=1;
					}
					break;

				case 1:
					num_notice=3;
					notice[0]=46;
					notice[1]=47;
					notice[2]=48;
					if(playID%2>0)
					{
						game_mode=1;
					}
					break;
				}
				playID++;
			}
			else
			{
				if(actStep==0)
				{
					players[turn].handCount--;
				}
			}
			break;

		case 5:/**摸**/
			drawIndex++;
			if(turn==0)
			{
				// Item 1 swaps the first copy of a random waiting tile found from drawIndex onward
				// into the draw position, then is spent by setting lucky_water to -1.
				if(lucky_water==1)
				{
					analysis();
					Random ran=new Random();
					// A hand with no waiting tile (ready set by item 0) picks none.
					int randomIndex=num_waiting>0?Math.abs(ran.nextInt()%num_waiting):-1;
					for(int i2=drawIndex;randomIndex>=0&&i2<136;i2++)
					{
						if(wall[i2]==waiting[randomIndex])
						{
							wall[i2]=wall[drawIndex];
							wall[drawIndex]=waiting[randomIndex];
							break;
						}
					}
					ran=null;
					lucky_water=-1;
				}
			}
			players[turn].handTiles[players[turn].handCount]=wall[drawIndex];
			players[turn].handCount++;
			actToDo=6;
			// A replacement draw keeps act 2, so winning() can score the win after a kong.
			this.act=this.act!=2?act:this.act;
			// A draw that completes the hand wins at once and sets act to 7, which ai() checks.
			if(analysis()==2)
			{
				winning();
				drawIndex=0;
				switch(turn)
				{
				case 0:
					num_notice=4;
					notice[0]=17;
					notice[1]=26;
					notice[2]=27;
					notice[3]=51;
					if(playID%2>0)
					{
						game_mode=1;
					}
					break;

				case 1:
					num_notice=3;
					notice[0]=46;
					notice[1]=47;
					notice[2]=48;
					if(playID%2>0)
					{
						game_mode=1;
					}
					break;
				}
				this.act=7;
				playID++;
			}
			actStep++;
			updateTile2Paint();
			break;

		case 6:/**打**/
			// Removes the tile at index value, shifts the rest left and re-sorts the hand.
			tile_discard=players[turn].handTiles[value];
			// num_discard runs from 1 to 18 and wraps, so 18 becomes 1.
			num_discard=num_discard>17?(byte)1:(byte)(num_discard+1);
			players[turn].handCount--;
			while(value<players[turn].handCount)
			{
				players[turn].handTiles[value]=players[turn].handTiles[value+1];
				value++;
			}
			sortTile(players[turn].handTiles,players[turn].handCount);
			actStep++;
			this.act=act;
			updateTile2Paint();
			break;

		}
		if(actStep==2)
		{
			switchTurn();
		}
	}
	/**
	 * Clears the discard count, ready flags and transparency, resets both players, then refreshes
	 * the paint arrays.
	 */
	public void resetTiles()
	{
		num_discard=0;
		ting1=0;
		ting2=0;
		transparency=0;
		players[0].reset();
		players[1].reset();
		updateTile2Paint();
	}
	/**
	 * Exchange sort of the first num_tile entries, ascending, in place.
	 */
	private void sortTile(short[] tileArray,byte num_tile)
	{
		short tempTile=0;
		for(byte i=0;i<num_tile;i++)
		{
			for(byte j=(byte)(i+1);j<num_tile;j++)
			{
				if(tileArray[i]>tileArray[j])
				{
					tempTile=tileArray[i];
					tileArray[i]=tileArray[j];
					tileArray[j]=tempTile;
				}
			}
		}
	}
	/**
	 * Once drawIndex reaches 134, the hand ends as exhausted: player 1's hand is revealed, notice
	 * 12 is posted, playID goes up and drawIndex becomes 0. Otherwise the turn passes with actStep
	 * 0 and actToDo 5, and a pass to player 1 resets ai_called and stamps the time.
	 */
	private void switchTurn()
	{
		if(drawIndex==134)
		{
			drawIndex=0;
			transparency=1;
			updateTile2Paint();
			transEye=0;
			num_notice=1;
			notice[0]=12;
			if(playID%2>0)
			{
				game_mode=1;
			}
			playID++;
		}
		else
		{
			turn=(turn>0)?(byte)0:(byte)1;
			actStep=0;
			actToDo=5;
			if(turn>0)
			{
				ai_called=0;
				timeOfLastMovement=System.currentTimeMillis();
			}
		}
	}
	/**
	 * For a tile code t, the image index is t/9 in player 0's hand, t/9+4 for face-up tiles
	 * elsewhere (written as (t+36)/9), and 8 for a hidden back. x is the slot's x minus (t%3)*23,
	 * and y the slot's y minus ((t%9)/3)*31. Example: t=14 in player 0's hand gives image 1, x
	 * offset 46 and y offset 31.
	 */
	private void updateTile2Paint()
	{
		tile_num_pfd=players[0].handCount;
		tile_num_nfd=players[1].handCount;
		tile_num_pfu=players[0].exposedCount;
		tile_num_nfu=players[1].exposedCount;
		// Player 0's rows are refreshed only on player 0's turn or right after the deal (drawIndex
		// 25). Hand tiles use slots 0–12 and a drawn tile slot 26. Exposed tiles start at slot 39,
		// or 12 earlier when fewer than 7 tiles remain in hand.
		if(turn==0||drawIndex==25)
		{
			for(int i=0;i<players[0].exposedCount;i++)
			{
				if(players[0].exposedTiles[i]==-1)
				{
					tile2Paint_pfu[0][i]=-1;
				}
				else
				{
					tile2Paint_pfu[3][i]=i+39;
					if(players[0].handCount<7)
					{
						tile2Paint_pfu[3][i]-=12;
					}
					tile2Paint_pfu[0][i]=(players[0].exposedTiles[i]+36)/9;
					tile2Paint_pfu[1][i]=tilePos[tile2Paint_pfu[3][i]<<1]-(players[0].exposedTiles[i]+36)%3*23;
					tile2Paint_pfu[2][i]=tilePos[(tile2Paint_pfu[3][i]<<1)+1]-(players[0].exposedTiles[i]+36-tile2Paint_pfu[0][i]*9)/3*31;
				}
			}
			for(int i=0;i<tile_num_pfd;i++)
			{
				tile2Paint_pfd[3][i]=i;
				// After a draw the loop jumps to the last tile, the one drawn. Only that tile is
				// recomputed, at slot 26, and the others keep their earlier values.
				if(act==5||act==7)
				{
					i=players[0].handCount-1;
					tile2Paint_pfd[3][i]=26;
				}
				tile2Paint_pfd[0][i]=players[0].handTiles[i]/9;
				tile2Paint_pfd[1][i]=tilePos[tile2Paint_pfd[3][i]<<1]-(players[0].handTiles[i]%3)*23;
				tile2Paint_pfd[2][i]=tilePos[(tile2Paint_pfd[3][i]<<1)+1]-((players[0].handTiles[i]-tile2Paint_pfd[0][i]*9)/3)*31;
			}
		}
		// Player 1's hand uses slots from 13, and slot 93 for a drawn tile. Face down, only the
		// drawn tile is recomputed after a draw; face up, every tile is.
		for(int i=0;i<tile_num_nfd;i++)
		{
			tile2Paint_nfd[3][i]=13+i;
			switch(transparency)
			{
			case 0:
				if(turn>0&&(act==5||act==7))
				{
					i=players[1].handCount-1;
					tile2Paint_nfd[3][i]=93;
				}
				tile2Paint_nfd[0][i]=8;
				tile2Paint_nfd[1][i]=tilePos[tile2Paint_nfd[3][i]<<1];
				tile2Paint_nfd[2][i]=tilePos[(tile2Paint_nfd[3][i]<<1)+1]-31;
				break;

			case 1:
				if(turn>0&&(act==7||act==5)&&i==tile_num_nfd-1)
				{
					tile2Paint_nfd[3][i]=93;
				}
				tile2Paint_nfd[0][i]=(players[1].handTiles[i]+36)/9;
				tile2Paint_nfd[1][i]=tilePos[tile2Paint_nfd[3][i]<<1]-(players[1].handTiles[i]+36)%3*23;
				tile2Paint_nfd[2][i]=tilePos[(tile2Paint_nfd[3][i]<<1)+1]-(players[1].handTiles[i]+36-tile2Paint_nfd[0][i]*9)/3*31;
				break;
			}
		}
		for(int i=0;i<tile_num_nfu;i++)
		{
			// Player 1's exposed tiles use slots from 63, 12 earlier when fewer than 7 tiles
			// remain in hand; a -1 separator is flagged by -1 in row 1.
			if(players[1].exposedTiles[i]==-1)
			{
				tile2Paint_nfu[1][i]=-1;
			}
			else
			{
				tile2Paint_nfu[3][i]=i+63;
				if(players[1].handCount<7)
				{
					tile2Paint_nfu[3][i]-=12;
				}
				tile2Paint_nfu[0][i]=(players[1].exposedTiles[i]+36)/9;
				tile2Paint_nfu[1][i]=tilePos[tile2Paint_nfu[3][i]<<1]-(players[1].exposedTiles[i]+36)%3*23;
				tile2Paint_nfu[2][i]=tilePos[(tile2Paint_nfu[3][i]<<1)+1]-(players[1].exposedTiles[i]+36-tile2Paint_nfu[0][i]*9)/3*31;
			}
		}
		// Only a fresh discard (act 6) is placed, at column num_discard-1 and slot num_discard+74,
		// that is, slots 75–92.
		if(num_discard>0&&act==6)
		{
			tile2Paint_discard[0][num_discard-1]=(tile_discard+36)/9;
			tile2Paint_discard[3][num_discard-1]=num_discard+74;
			tile2Paint_discard[1][num_discard-1]=tilePos[tile2Paint_discard[3][num_discard-1]<<1]-(tile_discard+36)%3*23;
			tile2Paint_discard[2][num_discard-1]=tilePos[(tile2Paint_discard[3][num_discard-1]<<1)+1]-(tile_discard+36-tile2Paint_discard[0][num_discard-1]*9)/3*31;
		}
	}
	/**
	 * Scores the hand that the last analysis() found complete and must follow that call. It
	 * reveals player 1's hand, counts player 0's wins, and checks patterns tier by tier, storing
	 * each pattern id in hu_points and taking its value from point_left, which starts at 13.
	 * chips_win is the points taken times chipsPerPoint. Example: a 4-point and a 2-point pattern
	 * leave 7, so 6 points are paid.
	 */
	private void winning()
	{
		num_hu_points=0;
		chips_win=0;
		byte check_point=13;
		byte point_left=13;
		byte point=0;
		transparency=1;
		updateTile2Paint();
		transEye=0;
		if(turn==0)
		{
			num_win++;
		}
		/**按13、8、4、2、1分依次检查牌型，最多计13分**/
		while(check_point>0)
		{
			if(point_left<=0)
			{
				check_point=-1;//分数已满，提前结束
			}
			switch(check_point)
			{
			case 1:
				point=check_point;
				check_point=-1;
				// Pattern 27 compares only the first stored run. When two later runs share its
				// tile%9 in other suits, the second pass through the loop records the pattern.
				if(num_circle_sequence>0&&num_bamboo_sequence>0&&num_char_sequence>0)
				{
					byte matchCount=0;
					for(byte i=0;i<2;i++)
					{
						if(matchCount>=2)
						{
							hu_points[num_hu_points]=27;
							num_hu_points++;
							point_left-=point;
							if(point_left<2)
							{
								break;
							}
						}
						else if(sequence[i]<27)
						{
							matchCount=0;
							for(byte j=(byte)(i+1);j<num_sequence;j++)
							{
								if(sequence[i]%9==sequence[j]%9&&sequence[i]/9!=sequence[j]/9)
								{
									matchCount++;
								}
							}
						}
					}
				}
				// Pattern 28 needs exactly one position among the four runs that has a later equal
				// run.
				if(num_sequence==4)
				{
					byte double_sequence=0;
					for(byte i=0;i<num_sequence;i++)
					{
						for(byte j=(byte)(i+1);j<num_sequence;j++)
						{
							if(sequence[i]==sequence[j])
							{
								double_sequence++;
								break;
							}
						}
					}
					if(double_sequence==1)
					{
						hu_points[num_hu_points]=28;
						num_hu_points++;
						point_left-=point;
						if(point_left<1)
						{
							break;
						}
					}
				}
				if(num_one_nine==0&&num_wind_dragon==0)
				{
					hu_points[num_hu_points]=29;
					num_hu_points++;
					point_left-=point;
					if(point_left<1)
					{
						break;
					}
				}
				// Pattern 30 is a win after a kong's replacement draw, since act stays 2 through
				// that draw; pattern 34, further down, is a self-drawn win with act 5.
				if(act==2)
				{
					hu_points[num_hu_points]=30;
					num_hu_points++;
					point_left-=point;
					if(point_left<1)
					{
						break;
					}
				}
				// Pattern 31 is a win while drawIndex is still 134, before the win resets it.
				if(drawIndex==134)
				{
					hu_points[num_hu_points]=31;
					num_hu_points++;
					point_left-=point;
					if(point_left<1)
					{
						break;
					}
				}
				if(num_dragon_triplet==1)
				{
					hu_points[num_hu_points]=32;
					num_hu_points++;
					point_left-=point;
					if(point_left<1)
					{
						break;
					}
				}
				// Pattern 33 needs every exposed group to be a kong counted in kongCount, or no
				// exposed groups at all.
				if((players[turn].exposedCount>>2)-players[turn].kongCount==0)
				{
					hu_points[num_hu_points]=33;
					num_hu_points++;
					point_left-=point;
					if(point_left<1)
					{
						break;
					}
				}
				if(act==5)
				{
					hu_points[num_hu_points]=34;
					num_hu_points++;
					point_left-=point;
					if(point_left<1)
					{
						break;
					}
				}
				// Pattern 35 applies when turn differs from playID%2.
				if(playID%2!=turn)
				{
					hu_points[num_hu_points]=35;
					num_hu_points++;
					point_left-=point;
				}
				break;

			case 2:
				point=check_point;
				check_point=1;
				// Pattern 19 also compares only triplet[0], and is recorded when two later
				// triplets share its tile%9.
				if(num_triplet>=3)
				{
					byte matchCount=0;
					for(byte i=0;i<2;i++)
					{
						if(matchCount==2)
						{
							hu_points[num_hu_points]=19;
							num_hu_points++;
							point_left-=point;
							if(point_left<2)
							{
								break;
							}
						}
						else if(triplet[i]<27)
						{
							matchCount=0;
							for(byte j=(byte)(i+1);j<num_triplet;j++)
							{
								if(triplet[i]%9==triplet[j]%9)
								{
									matchCount++;
								}
							}
						}
					}
				}
				// exposedCount 16 means four exposed groups.
				if(players[turn].exposedCount==16)
				{
					hu_points[num_hu_points]=20;
					num_hu_points++;
					point_left-=point;
					if(point_left<2)
					{
						break;
					}
				}
				// Pattern 21 needs at least two positions that have a later equal run; the inner
				// loop stops at the first match.
				if(num_sequence==4)
				{
					byte double_sequence=0;
					for(byte i=0;i<num_sequence;i++)
					{
						for(byte j=(byte)(i+1);j<num_sequence;j++)
						{
							if(sequence[i]==sequence[j])
							{
								double_sequence++;
								j=num_sequence;
							}
						}
					}
					if(double_sequence>=2)
					{
						hu_points[num_hu_points]=21;
						num_hu_points++;
						point_left-=point;
						if(point_left<2)
						{
							break;
						}
					}
				}
				if(num_one_nine_triplet+num_one_nine_sequence+num_wind_triplet+num_dragon_triplet==4&&num_wind_pair+num_dragon_pair+num_one_nine_pair>0&&num_wind_dragon>0)
				{
					hu_points[num_hu_points]=22;
					num_hu_points++;
					point_left-=point;
					if(point_left<2)
					{
						break;
					}
				}
				if(num_pair==7)
				{
					hu_points[num_hu_points]=23;
					num_hu_points++;
					point_left-=point;
					if(point_left<2)
					{
						break;
					}
				}
				if(num_hidden_triplet==3)
				{
					hu_points[num_hu_points]=24;
					num_hu_points++;
					point_left-=point;
					if(point_left<2)
					{
						break;
					}
				}
				// Pattern 25 needs runs starting at tile%9 of 0, 3 and 6 in one suit. Each counter
				// starts at -1, so 0 or more means at least one such run.
				if(num_circle_sequence>=3||num_bamboo_sequence>=3||num_char_sequence>=3)
				{
					for(int i=0;i<3;i++)
					{
						byte seq1=-1;
						byte seq2=-1;
						byte seq3=-1;
						for(int k=0;k<num_sequence;k++)
						{
							if(sequence[k]/9==i)
							{
								switch(sequence[k]%9)
								{
								case 0:
									seq1++;
									break;

								case 3:
									seq2++;
									break;

								case 6:
									seq3++;
									break;
								}
							}
						}
						if(seq1>=0&&seq2>=0&&seq3>=0)
						{
							hu_points[num_hu_points]=25;
							num_hu_points++;
							point_left-=point;
							break;
						}
					}
				}
				if(num_sequence==4)
				{
					hu_points[num_hu_points]=26;
					num_hu_points++;
					point_left-=point;
				}
				break;

			case 4:
				point=check_point;
				check_point=2;
				if(num_one_nine_triplet+num_one_nine_sequence==4&&num_one_nine_pair>0)
				{
					hu_points[num_hu_points]=15;
					num_hu_points++;
					point_left-=point;
					if(point_left<4)
					{
						break;
					}
				}
				// Pattern 16 is one suit plus honours across all 14 tiles; an exposed kong counts
				// as three tiles here.
				if(num_circle+num_wind_dragon==14||num_bamboo+num_wind_dragon==14||num_char+num_wind_dragon==14)
				{
					hu_points[num_hu_points]=16;
					num_hu_points++;
					point_left-=point;
					if(point_left<4)
					{
						break;
					}
				}
				if(num_dragon_triplet==2&&num_dragon_pair==1)
				{
					hu_points[num_hu_points]=17;
					num_hu_points++;
					point_left-=point;
					if(point_left<4)
					{
						break;
					}
				}
				if(num_triplet==4)
				{
					hu_points[num_hu_points]=18;
					num_hu_points++;
					point_left-=point;
				}
				break;

			case 8:
				point=check_point;
				check_point=4;
				// The first of the two 8-point patterns to match ends the tier.
				if(num_circle==14||num_bamboo==14||num_char==14)
				{
					hu_points[num_hu_points]=13;
					num_hu_points++;
					point_left-=point;
					break;
				}
				if(num_one_nine+num_wind_dragon==14)
				{
					hu_points[num_hu_points]=14;
					num_hu_points++;
					point_left-=point;
				}
				break;

			// Tier 13 takes only the first pattern that matches. Pattern 1 is a win on the first
			// draw of the hand (drawIndex 26), and pattern 2 a win within eight draws with no
			// exposed melds on either side.
			case 13:
				point=check_point;
				check_point=8;
				if(drawIndex-25==1)
				{
					hu_points[num_hu_points]=1;
					num_hu_points++;
					point_left-=point;
					break;
				}
				if(players[0].exposedCount==0&&players[1].exposedCount==0&&drawIndex-25<=8)
				{
					hu_points[num_hu_points]=2;
					num_hu_points++;
					point_left-=point;
					break;
				}
				if(num_pair==7&&num_circle==14&&num_one_nine==0)
				{
					hu_points[num_hu_points]=3;
					num_hu_points++;
					point_left-=point;
					break;
				}
				if(num_one_nine==14)
				{
					hu_points[num_hu_points]=4;
					num_hu_points++;
					point_left-=point;
					break;
				}
				if(num_char==14&&num_9_candles==7&&num_one_nine_char>=6)
				{
					hu_points[num_hu_points]=5;
					num_hu_points++;
					point_left-=point;
					break;
				}
				if(num_green==14)
				{
					hu_points[num_hu_points]=6;
					num_hu_points++;
					point_left-=point;
					break;
				}
				if(num_wind_triplet==4)
				{
					hu_points[num_hu_points]=7;
					num_hu_points++;
					point_left-=point;
					break;
				}
				if(num_wind_dragon>=7 && num_one_nine>=7 && num_one_nine_circle>0 && num_one_nine_bamboo>0 && num_one_nine_char>0)
				{
					hu_points[num_hu_points]=8;
					num_hu_points++;
					point_left-=point;
					break;
				}
				if(num_wind_dragon==14)
				{
					hu_points[num_hu_points]=9;
					num_hu_points++;
					point_left-=point;
					break;
				}
				if(num_hidden_triplet==4)
				{
					hu_points[num_hu_points]=10;
					num_hu_points++;
					point_left-=point;
					break;
				}
				if(num_wind_triplet==3 && num_wind_pair==1)
				{
					hu_points[num_hu_points]=11;
					num_hu_points++;
					point_left-=point;
					break;
				}
				if(num_dragon_triplet==3)
				{
					hu_points[num_hu_points]=12;
					num_hu_points++;
					point_left-=point;
				}
				break;
			}
		}
		// Points paid are 13 minus what remains, times chipsPerPoint; a player-1 win takes them
		// from chips.
		chips_win=(13-point_left)*chipsPerPoint;
		switch(turn)
		{
		case 0:
			chips+=chips_win;
			break;

		case 1:
			chips-=chips_win;
			break;
		}
	}
}
