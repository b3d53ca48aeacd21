/*
 * Holds the credits as one flat static array of display lines in reading order: role headings,
 * contact lines and names. Empty or single-space entries act as spacers between groups. The class
 * is abstract and holds only this array, which callers index directly.
 */
package unnamed;

/**
 * Defines the credits text
 * 
 */
public abstract class CreditsText {

	/**
	 * A heading is followed by its names up to the next spacer entry, so the spacer entries must
	 * stay in place for the grouping to hold.
	 */
	public static final String[] credits = new String[] { "客服电话", "55501234",
			"", "客服邮箱", "help@support.example", "", "Studio 团队", " ",
			"创始人 执行总裁", "Alan Smith", " ", "创始人 技术总监", "Bruno Costa", " ",
			"甲方", "市场 发行", "Carlos Lima", " ", "第三方", "发行 销售", "Fernando Rocha",
			" ", "制作 总监", "Eric Moura", " ", "项目 制作人", "经理", "Felipe Nunes",
			" ", "开发 总监", "Gustavo Reis Prado", " ", "程序员", "Hugo Barros",
			"Jorge Teixeira", "Kleber Freitas", "Lucas Pinto", "Mateus Cardoso",
			" ", "实习 程序员", "Nelson Farias", "Otavio Ramos", " ", "设计 总监",
			"Paulo Correia", " ", "游戏 开发", "Design", "Rodrigo Mendes",
			"Sandra Lopes", " ", "艺术 总监", "Thiago Batista", " ", "游戏设计 美工",
			"Renato Araujo", "Wagner Monteiro", "Xavier Duarte",
			" ", "实习 美工", "Yuri Campos", " ", "声音 效果", "开发", "Ana Siqueira",
			"Bianca Tavares", " ", "测试 经理", "Sandra Lopes", " ", "实习 销售",
			"Celso Moraes", " ", "创作 总监", "Z.Q." };
}
